/*
 * Forwards calls from Android code to a Unity game object through UnityPlayer.UnitySendMessage,
 * wrapping each payload in a JSON envelope whose "type" field tells the receiver how to read it.
 * One shared instance holds the target object name and a first-in, first-out list of pending
 * calls. While the name is empty, every callUnity3D overload stores an A2UMSG in that list instead
 * of sending. A later setmU3DObjectName call with a non-empty name replays the list in arrival
 * order through the same overloads, which then send.
 */
package com.garlavel.libmediation.bridge;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class Android2Unity {
    /**
     * Handler names on the Unity receiver object; UnitySendMessage passes them as the method name,
     * so each must match a Unity-side handler exactly.
     */
    public static final String UNITY_METHOD_BINDSUCCESS = "HandleBindingSuccess";
    public static final String UNITY_METHOD_BINDFAILED = "HandleBindingFailed";
    public static final String UNITY_METHOD_SYNCSUCCESS = "HandleStorageSuccess";
    public static final String UNITY_METHOD_SYNCFAILED = "HandleStorageFailed";
    public static final String UNITY_METHOD_QUERYRESULT = "HandleIABQueryResult";
    public static final String UNITY_METHOD_PURCHASESUCCESS = "HandleIABPositive";
    public static final String UNITY_METHOD_PURCHASEFAILED = "HandleIABNegative";
    public static final String UNITY_METHOD_VERIFYDKEYSUCCESS = "HandleCDKEYSuccess";
    public static final String UNITY_METHOD_VERIFYDKEYFAILED = "HandleCDKeyFailed";
    public static final String UNITY_METHOD_ADSCALLBACK = "HandleAdsResult";
    public static final String UNITY_VERIFYFINISH = "VerifyFinish";
    public static final String UNITY_METHOD_CERTIFICATION_AGE = "HandleCertificationSuccess";
    public static final String UNITY_METHOD_TIMERESULT = "HandleTimeResult";

    // singleton
    private static class Singleton {
        private static Android2Unity instance = new Android2Unity();
    }

    public static Android2Unity instance() {
        return Singleton.instance;
    }

    private Android2Unity() {}
    /**
     * An empty name puts every callUnity3D overload into queueing mode; a null name would make
     * their length() checks throw NullPointerException.
     */
    protected String mU3DObjectName = "";

    /**
     * Records which overload built an A2UMSG, so the replay in setmU3DObjectName calls the
     * matching overload with the matching fields.
     */
    public enum A2UMSGTYPE {
        TVOID,
        RDATA,
        MESSAGE,
        ARRAY,
        RDATA2
    }

    /**
     * One deferred call: the method name plus the payload fields of one overload; fields not used
     * by its type stay null.
     */
    public static class A2UMSG {
        public String method;
        public JSONObject rdata;
        public JSONObject rdata2;
        public JSONArray array;
        public String msg;
        public String freeRestore = "";
        public A2UMSGTYPE mA2UMSGTYPE = A2UMSGTYPE.TVOID;

        public A2UMSG(String method) {
            this.method = method;
            mA2UMSGTYPE = A2UMSGTYPE.TVOID;
        }
        public A2UMSG(String method, JSONObject rdata) {
            this.method = method;
            this.rdata = rdata;
            mA2UMSGTYPE = A2UMSGTYPE.RDATA;
        }
        public A2UMSG(String method, String msg) {
            this.method = method;
            this.msg = msg;
            mA2UMSGTYPE = A2UMSGTYPE.MESSAGE;
        }
        /**
         * Keeps freeRestore so a replayed message sends the same value the original call supplied.
         */
        public A2UMSG(String method, String msg, String freeRestore) {
            this(method, msg);
            this.freeRestore = freeRestore;
        }
        public A2UMSG(String method, JSONArray array) {
            this.method = method;
            this.array = array;
            mA2UMSGTYPE = A2UMSGTYPE.ARRAY;
        }
        public A2UMSG(String method, JSONObject rdata, JSONObject rdata2) {
            this.method = method;
            this.rdata = rdata;
            this.rdata2 = rdata2;
            mA2UMSGTYPE = A2UMSGTYPE.RDATA2;
        }
    }

    /**
     * Calls are appended at the tail and drained from index 0, which keeps them in arrival order.
     */
    protected List<A2UMSG> mA2UMSG = new ArrayList<A2UMSG>();

    public void callUnity3D(String method) {
        // An empty object name means Unity has not registered its receiver yet. The call is kept
        // in mA2UMSG until setmU3DObjectName supplies a name.
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "void");
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void callUnity3D(String method, String msg) {
        // Passes an empty freeRestore, so the receiver gets a freeRestore key in every "message"
        // envelope built from a string.
        callUnity3D(method, msg, "");
    }

    public void callUnity3D(String method, String msg, String freeRestore) {
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method, msg, freeRestore));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "message");
            // Example: callUnity3D("X", "hi") sends {"type":"message","msg":"hi","freeRestore":""}
            // to method X.
            jsonObject.put("msg", msg);
            jsonObject.put("freeRestore", freeRestore);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONArray msg) {
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method, msg));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses the same "message" type as the string form but puts a JSON array under "msg"
            // and adds no freeRestore key, so the receiver has to tell the two apart by the
            // value's shape.
            jsonObject.put("type", "message");
            jsonObject.put("msg", msg);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONObject rdata) {
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method, rdata));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The single-object form nests the payload under "data".
            jsonObject.put("type", "json");
            jsonObject.put("data", rdata);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void callUnity3D(String method, JSONObject rdata, JSONObject rdata2) {
        if (mU3DObjectName.length() < 1) {
            mA2UMSG.add(new A2UMSG(method, rdata, rdata2));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "json");
            // Shares type "json" with the single-object form but uses keys "d1" and "d2" instead
            // of "data".
            jsonObject.put("d1", rdata);
            jsonObject.put("d2", rdata2);
            UnityPlayer.UnitySendMessage(mU3DObjectName, method, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Routes through the JSONObject overload, so ad events are queued like any other call and
     * arrive as {"type":"json","data":{"adType":..,"adEvent":..,"adPlatform":..}}.
     */
    public void callUnity3DAdsCallbak(String adType, String adEvent, String adPlatform) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adType", adType);
            jsonObject.put("adEvent", adEvent);
            jsonObject.put("adPlatform", adPlatform);
            callUnity3D(UNITY_METHOD_ADSCALLBACK, jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setmU3DObjectName(String objectName) {
        mU3DObjectName = objectName;
        // An empty name drains nothing and returns the bridge to queueing mode for later calls.
        if (mU3DObjectName.length() > 0) {
            // Because the name is now non-empty, each replayed call sends instead of re-queueing,
            // so the list shrinks by one per pass and the loop ends.
            while (mA2UMSG.size() > 0) {
                A2UMSG amsg = mA2UMSG.get(0);
                // The entry is removed before dispatch; a replayed call that fails is only printed
                // and is not put back.
                mA2UMSG.remove(0);
                if (amsg.mA2UMSGTYPE == A2UMSGTYPE.TVOID) {
                    callUnity3D(amsg.method);
                } else if (amsg.mA2UMSGTYPE == A2UMSGTYPE.RDATA) {
                    callUnity3D(amsg.method, amsg.rdata);
                } else if (amsg.mA2UMSGTYPE == A2UMSGTYPE.MESSAGE) {
                    callUnity3D(amsg.method, amsg.msg, amsg.freeRestore);
                } else if (amsg.mA2UMSGTYPE == A2UMSGTYPE.ARRAY) {
                    callUnity3D(amsg.method, amsg.array);
                } else if (amsg.mA2UMSGTYPE == A2UMSGTYPE.RDATA2) {
                    callUnity3D(amsg.method, amsg.rdata, amsg.rdata2);
                }
            }
        }
    }
}
