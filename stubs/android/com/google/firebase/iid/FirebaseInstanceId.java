// Stand-in for Firebase Instance ID, which gets its token only from Google Play services and
// Google's servers: the token is made once on this device and handed out through a real
// play-services Task. Java, because the app reads it both as instanceId and as getInstanceId().
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * A new token is made on each process start, because nothing stores it; Firebase keeps its
     * token across restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
