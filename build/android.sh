#!/bin/bash
# Readies what Maven alone can't for an Android build (see README): unpacks the AARs that
# maven-dependency-plugin gathered, runs Debian's aapt over the app's and every AAR's res/ for R and
# the resource package Robolectric reads, and makes the synthetic-views compiler plugin usable by
# kotlin-maven-plugin.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar/unpacked $T/generated-sources/r
mkdir -p $T/assets $T/aar/unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/unpacked/$name
    unzip -qo "$aar" -d "$dir"
    # AARs that only the tests bring go with the test classes.
    if [ -e "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -e "$T/aar/main/$name.aar" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tellezo.ebazaar
PROPS

# The published plugin is built for kotlin-compiler-embeddable; kotlin-maven-plugin runs the plain
# compiler, so the relocated names are undone in a copy.
tools=$T/tools
if [ ! -e $tools/kotlin-android-extensions-plain.jar ]; then
    java -cp $tools/asm.jar:$tools/asm-commons.jar build/Unrelocate.java \
        $tools/kotlin-android-extensions.jar $tools/kotlin-android-extensions-plain.jar
fi
