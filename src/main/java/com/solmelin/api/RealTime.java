/*
 * Keeps a per-device presence record in the Firebase Realtime Database, stored under the game's
 * channel and the user's ADID and holding username, state and server id. The constructor wires up
 * a listener on .info/connected, which rewrites the record and arms a server-side removal on each
 * connect. It also adds an auth-state listener and completion callbacks that only log. startSignIn
 * authenticates with a custom token, setRealTimeValue updates the stored name and state, and
 * onClear or onRemoveListener delete the record; onRemoveListener also detaches listeners and
 * signs out. Every write and delete is skipped when the ADID is empty.
 */
package com.solmelin.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RealTime {
    /**
     * Values for nState, written into each record's _state.
     */
    public static final int APP_INIT        = 0;
    public static final int APP_LOGIN       = 1;

    private String CHANNEL_DEFAULT_NAME     = "users/ilovegame/";
    private String mUserAdID                = null;              // 유저 ADID
    private String mCustomToken             = null;              // 커스템 토큰
    private String mUsername                = null;              // 유저 이름

    private String mChannel                 = null;              // 게임ID 채널 이름

    private FirebaseAuth mAuth;

    /**
     * Field initializers, including firebaseDatabase and databaseReference declared further down,
     * run before this body, so connectedRef can be built from them here. The record starts in
     * APP_INIT with a null username until setRealTimeValue(int, String) or setUsername changes it.
     */
    RealTime(String userAdID)
    {
        this.mUserAdID = userAdID;
        this.nState = APP_INIT;
        mChannel = CHANNEL_DEFAULT_NAME + Settings.get_game_id();

        Ilovegame.logDebug("RealTime mChannel : " + mChannel);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                Ilovegame.logDebug("onAuthStateChanged-isSuccessful : " + String.valueOf(isSuccessful));
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // isSuccessful is set by checkAuthListener, so the channel child listener is
                    // attached only on auth changes that arrive after a successful custom-token
                    // sign-in. Each such change adds another listener with empty callbacks.
                    if(isSuccessful)
                    {
                        Ilovegame.logDebug("onAuthStateChanged-signed_in : " +user.getUid());
                        databaseReference.child(mChannel).addChildEventListener(new ChildEventListener() {
                            @Override
                            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                            }

                            @Override
                            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                            }

                            @Override
                            public void onChildRemoved(DataSnapshot dataSnapshot) {
                            }

                            @Override
                            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });

                    }

                } else {
                    // User is signed out
                    Ilovegame.logDebug("onAuthStateChanged:signed_out");
                }
            }
        };

        connectedRef = firebaseDatabase.getReference(".info/connected");
        // An onDisconnect removal is spent once the server runs it, so each reconnect rewrites the
        // record and registers the removal again, until onRemoveListener removes this listener.
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Only the connected edge writes the record; on a drop, cleanup is left to the
                // onDisconnect removal armed on the previous connect.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    setRealTimeValue();
                    setDisconnectListener();        // 디바이스 네트워크의 연결이 끊겼을때 리스너
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        mAuth.addAuthStateListener(mAuthListener);

        // Records the sign-in outcome in isSuccessful and logs it. Because startSignIn registers
        // it bound to the activity, it is dropped if the activity stops first.
        checkAuthListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Ilovegame.logDebug("signInWithCustomToken:onComplete:" + task.isSuccessful());
                isSuccessful = task.isSuccessful();
                if(!isSuccessful)
                {
                    Ilovegame.logDebug("signInWithCustomToken fail: " + task.getException());
                }
                else
                {
                    Ilovegame.logDebug("startSignIn signInWithCustomToken : success");
                }
            }
        };

        // Completion callbacks shared by writes and server-side removals; errors are only logged
        // and never retried.
        setRealtimeValueListener = new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Ilovegame.logDebug("databaseError message : " + databaseError.getMessage());
                } else {
                    Ilovegame.logDebug("Data saved successfully ");
                }
            }
        };

        removeRealtimeValueListener = new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Ilovegame.logDebug("databaseError message : " + databaseError.getMessage());
                } else {
                    Ilovegame.logDebug("Data delete successfully");
                }
            }
        };
    }

    // 파이어베이스 데이터를 다시 셋팅하는 함수
    public void onReset()
    {
        Ilovegame.logDebug("onReset");
        // Returns early if the auth objects set by the constructor are null. Otherwise it rewrites
        // the record with the current username and state and a fresh timestamp.
        if (mAuth == null || mAuthListener == null) {
            Ilovegame.logDebug("RealTime - onReset : null");
            return;
        }
        setRealTimeValue();
    }

    // 해당 유저 정보 지우기
    public void onClear()
    {
        Ilovegame.logDebug("onClear");
        // Deletes only this device's record. The connection listener stays registered, so the next
        // reconnect writes the record again.
        if (mAuth == null || mAuthListener == null || TextUtils.isEmpty(mUserAdID)) return;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(mChannel + "/" + mUserAdID);
        myRef.removeValue();
        Ilovegame.logDebug("onClear removeValue");
    }

    public void onRemoveListener()
    {
        Ilovegame.logDebug("onRemoveListener");
        if (mAuth == null || mAuthListener == null) return;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(mChannel + "/" + mUserAdID);
        // The delete is issued before signOut, while the session is still active; with an empty
        // ADID the path would be the whole channel, so nothing is deleted.
        if (!TextUtils.isEmpty(mUserAdID)) myRef.removeValue();
        // Detaching the connection listener first stops reconnects from recreating the record
        // after signOut.
        connectedRef.removeEventListener(connectedListener);
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.signOut();
    }

    private FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    private DatabaseReference databaseReference = firebaseDatabase.getReference();
    private FirebaseAuth.AuthStateListener mAuthListener;
    private DatabaseReference connectedRef;
    private ValueEventListener connectedListener;
    private OnCompleteListener checkAuthListener;
    private DatabaseReference.CompletionListener setRealtimeValueListener;
    private DatabaseReference.CompletionListener removeRealtimeValueListener;

    /**
     * Written by checkAuthListener and read by the auth-state listener. It starts false, so
     * nothing is attached until a sign-in succeeds.
     */
    private Boolean isSuccessful = false;

    public void startSignIn(Activity activity, String customToken)
    {
        Ilovegame.logDebug("customToken : " + (customToken == null ? "null" : "length " + customToken.length()));
        // Rejects a null, empty or whitespace-only token and a finishing activity, leaving
        // mCustomToken unchanged.
        if (customToken == null || customToken.equals("") || customToken.trim().length() < 1 || activity.isFinishing()) {
            Ilovegame.logDebug("activity.isFinishing() " + activity.isFinishing());
            Ilovegame.logDebug("customToken " + (customToken == null ? "null" : "length " + customToken.length()));
            return;
        }
        mCustomToken = customToken;
        // A login after onRemoveListener watches the connection again (added once).
        connectedRef.removeEventListener(connectedListener);
        connectedRef.addValueEventListener(connectedListener);
        mAuth.signInWithCustomToken(customToken)
                .addOnCompleteListener(activity, checkAuthListener);
    }

    /**
     * Uses the same channel/ADID path as setRealTimeValue, so the server removes on disconnect
     * exactly the record written on connect.
     */
    public void setDisconnectListener()
    {
        if (TextUtils.isEmpty(mUserAdID)) return;       // 빈 ADID 는 채널 전체를 가리킨다
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(mChannel + "/" + mUserAdID);

        // 인터넷 접속이 끊켰을때 호출 할 코드 데이터를 지운다.
         myRef.onDisconnect().removeValue(removeRealtimeValueListener);
    }

    private int nState = 0;
    private String mServerid = null;
    /**
     * Writes the cached username and state at mChannel/ADID, rereading the server id from Settings
     * each time. The RealTimeData constructor stamps the current time, so every call changes
     * _timestamp even when nothing else changed.
     */
    public void setRealTimeValue()
    {
        Ilovegame.logDebug("setRealTimeValue");
        if (TextUtils.isEmpty(mUserAdID)) return;       // 빈 ADID 는 채널 전체를 가리킨다
        mServerid = Settings.get_serverid();
        RealTimeData realTimeData = new RealTimeData(mUsername, nState, mServerid);
        databaseReference.child(mChannel + "/" + mUserAdID).setValue(realTimeData, setRealtimeValueListener);
    }

    /**
     * Updates the cached state and, unless the name is empty, the username before writing. For
     * example, setRealTimeValue(APP_LOGIN, "") keeps the earlier name and writes _state 1.
     */
    public void setRealTimeValue(int _state, String _username)
    {
        Ilovegame.logDebug("nState : " + _state + ", userName : " + _username);

        mServerid = Settings.get_serverid();
        if(!TextUtils.isEmpty(_username)) setUsername(_username);
        setState(_state);
        if (TextUtils.isEmpty(mUserAdID)) return;       // 빈 ADID 는 채널 전체를 가리킨다
        RealTimeData realTimeData = new RealTimeData(mUsername, nState, mServerid);
        databaseReference.child(mChannel + "/" + mUserAdID).setValue(realTimeData, setRealtimeValueListener);
    }

    public void setUsername(String _username)
    {
        mUsername = _username;
    }

    public void setState(int nState)
    {
        this.nState = nState;
    }
}
