/*
 * Holds the graph fields, graph version and permission list for a login request, and travels
 * between components as a Parcelable. Instances come from fromJson, which falls back to a default
 * for each missing part, from getDefaults, or from a Parcel, because the no-argument constructor
 * is private. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.peltavio.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginInfo implements Parcelable {

    public static final String PMRFacebookLoginInfoPropertiesPermissionsKey = "permissions";
    public static final String PMRFacebookLoginInfoPropertiesGraphFieldsKey = "graphFields";
    public static final String PMRFacebookLoginInfoPropertiesGraphVersionKey = "graphVersion";

    /**
     * Comma-joined field list used whenever the JSON gives no readable graphFields array.
     */
    static String defaultFields = "age_range,birthday,email,first_name,gender,last_name";

    String mGraphFields;

    String mGraphVersion;

    /**
     * Starts empty. fromJson and getDefaults append to it, and the parcel constructor replaces it.
     */
    List<String> mPermissions = new LinkedList<String>();

    private FacebookLoginInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: fields, then version, then the string list.
     * Changing one side alone would shift values into the wrong fields.
     */
    protected FacebookLoginInfo(Parcel in) {
        mGraphFields = in.readString();
        mGraphVersion = in.readString();
        mPermissions = in.createStringArrayList();
    }

    public static FacebookLoginInfo fromJson(JSONObject jsonObject) {
        FacebookLoginInfo facebookLoginInfo = new FacebookLoginInfo();
        // Joins the array with commas and no trailing comma, e.g. ["email", "gender"] gives
        // "email,gender". An empty array gives "", not the defaults. If an element can't be read
        // as a string, the partly built text is discarded and defaultFields is used.
        JSONArray graphFieldsJson = jsonObject.optJSONArray(PMRFacebookLoginInfoPropertiesGraphFieldsKey);
        if (graphFieldsJson != null) {
            try {
                StringBuffer graphFields = new StringBuffer();
                for (int i = 0; i < graphFieldsJson.length(); i++) {
                    graphFields.append(graphFieldsJson.getString(i));
                    if ((i < graphFieldsJson.length() - 1)) {
                        graphFields.append(",");
                    }
                }
                facebookLoginInfo.mGraphFields = graphFields.toString();
            } catch (JSONException e) {
                facebookLoginInfo.mGraphFields = defaultFields;
            }
        } else {
            facebookLoginInfo.mGraphFields = defaultFields;
        }
        // A missing graphVersion key gives "v2.5", the same version getDefaults uses.
        facebookLoginInfo.mGraphVersion = jsonObject.optString(PMRFacebookLoginInfoPropertiesGraphVersionKey, "v2.5");
        JSONArray permissionsJson = jsonObject.optJSONArray(PMRFacebookLoginInfoPropertiesPermissionsKey);
        // An empty permissions array leaves the list empty. Only a missing array or a read failure
        // adds the two default permissions.
        if (permissionsJson != null) {
            try {
                for (int i = 0; i < permissionsJson.length(); i++) {
                    facebookLoginInfo.mPermissions.add(permissionsJson.getString(i));
                }
            } catch (JSONException e) {
                facebookLoginInfo.mPermissions.add("public_profile");
                facebookLoginInfo.mPermissions.add("email");
            }
        } else {
            facebookLoginInfo.mPermissions.add("public_profile");
            facebookLoginInfo.mPermissions.add("email");
        }
        return facebookLoginInfo;
    }

    public static FacebookLoginInfo getDefaults() {
        FacebookLoginInfo facebookLoginInfo = new FacebookLoginInfo();
        facebookLoginInfo.mGraphFields = defaultFields;
        facebookLoginInfo.mGraphVersion = "v2.5";
        facebookLoginInfo.mPermissions.add("public_profile");
        facebookLoginInfo.mPermissions.add("email");
        return facebookLoginInfo;
    }

    /**
     * The platform uses this creator to rebuild instances and arrays from a Parcel; it delegates
     * to the protected parcel constructor.
     */
    public static final Creator<FacebookLoginInfo> CREATOR = new Creator<FacebookLoginInfo>() {
        @Override
        public FacebookLoginInfo createFromParcel(Parcel in) {
            return new FacebookLoginInfo(in);
        }

        @Override
        public FacebookLoginInfo[] newArray(int size) {
            return new FacebookLoginInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGraphFields() {
        return mGraphFields;
    }

    public String getGraphVersion() {
        return mGraphVersion;
    }

    /**
     * Returns the live list, so a caller's changes alter this object.
     */
    public List<String> getPermissions() {
        return mPermissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGraphFields);
        dest.writeString(mGraphVersion);
        dest.writeStringList(mPermissions);
    }
}
