/*
 * Holds one application's attributes, all passed to the constructor, and answers the AppAttributes
 * queries from them. Most getters return a field as is. The others work out their answer: the icon
 * is hidden when its locator matches the base directory, and the name follows the user's language
 * preference. Profiles and versions depend on the bluray.profile.1 and bluray.profile.2 system
 * properties. Binding, visibility and control-code bytes are compared with the private constants
 * at the end.
 */
package com.syrafen.bluray.application;

import org.bluray.application.AppAttributes;
import org.bluray.net.BDLocator;
import org.davic.net.Locator;
import org.dvb.application.AppID;
import org.dvb.application.AppIcon;
import org.dvb.application.IllegalProfileParameterException;
import org.dvb.application.LanguageNotAvailableException;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;

public class AppAttributesImpl implements AppAttributes {

    /**
     * Stores each argument as given. getName and getProperty read each row of names and properties
     * as a key in column 0 and a value in column 1.
     */
    public AppAttributesImpl(byte appType, byte ControlCode, AppID appID,
                             profile[] profiles, byte priority, byte binding,
                             byte visibility, String[][] names, AppIcon AppIcon,
                             BDLocator baseDir, String[][] properties) {
        mAppType = appType;
        mControlCode = ControlCode;
        mAppID = appID;
        mProfiles = profiles;
        mPriority = priority;
        mBinding = binding;
        mVisibility = visibility;
        mNames = names;
        mIcon = AppIcon;
        mBaseDir = baseDir;
        mProperties = properties;
    }

    public AppIcon getAppIcon() {
        // Check if values are the same. If yes, METAICON_LOCATOR says not set
        if (mBaseDir.toString().equals(mIcon.getLocator().toString()))
        {
            return null;
        }
        return mIcon;
    }

    public AppID getIdentifier() {
        return mAppID;
    }

    public boolean getIsServiceBound() {
        // Only binding 3 counts here, so binding 1 (disc bound) gives false.
        if(mBinding == title_bound)
        {
            return true;
        }
        return false;
    }

    public String getName() {
        // With no names there is no fallback entry, so null is returned before the preferences are
        // read.
        if (mNames.length == 0)
        {
            return null;
        }

        String name = null;
        // A failure reading the preference, or a LanguageNotAvailableException when the favourite
        // language has no entry, lands in the catch and leaves name null.
        try
        {                
            UserPreferenceManager prefMgr = UserPreferenceManager.getInstance();
            GeneralPreference pref = null;
            pref = new GeneralPreference("User Language");
            prefMgr.read(pref);
            String languageCode = pref.getMostFavourite();
            if (languageCode != null)
            {
                name = getName(languageCode);
            }
        }
        catch (Exception e)
        {
            name = null;
        }
        if (name == null)
        {
            // Example: names {{"fre","x"},{"eng","y"}} with favourite "ger" give "x".
            name = mNames[0][1];  // return first name in list
        }

        return name;
    }

    public String getName(String iso639code) throws LanguageNotAvailableException {
        boolean iso639codeExist = false;
        // Exact, case-sensitive match; the first matching row wins, so later duplicates are never
        // returned.
        for (int i = 0; i < mNames.length; i++)
        {
            if (mNames[i][0].equals( iso639code ))
            {
                iso639codeExist = true;
                return mNames[i][1];
            }
        }
        if (iso639codeExist == false)
        {
            throw new LanguageNotAvailableException();
        }
        return null;
    }

    public String[][] getNames() {
        // return all the names defined. Each name is an array of two
        // dimensions: one iso639-2B three characters code the other the
        // application name
        return mNames;
    }

    public int getPriority() {
        // The byte is sign-extended, so a stored 0xC8 comes back as -56; getType widens mAppType
        // the same way.
        return mPriority;
    }

    public String[] getProfiles() {
        // profile.1 wins when both properties are YES; when neither is, the result is null.
        if (System.getProperty("bluray.profile.1").equals("YES"))
        {
            String[] profiles = {"mhp.profile.enhanced_broadcast","mhp.profile.interactive_broadcast"};
            return profiles;
        }
        else if (System.getProperty("bluray.profile.2").equals("YES"))
        {
            String[] profiles = {"mhp.profile.interactive_broadcast"};
            return profiles;
        }
        else
        {
            return null;
        }
    }

    public Object getProperty(String index) {
        // The first row whose key equals index wins; an unknown key gives null.
        for (int i = 0; i < mProperties.length; i++)
        {
            if (index.equals(mProperties[i][0]))
            {
                // mProperties[i][1] was a String object,
                // need a String[] object for classpathExtension property
                if (index.equals("dvb.j.location.cpath.extension"))
                {
                    // The classpath extension is returned as a one-element array that holds the
                    // stored string.
                    String[] classpathExtension = new String[1];
                    classpathExtension[0] = mProperties[i][1];
                    return classpathExtension;
                }
                return mProperties[i][1];
            }
        }

        return null;
    }

    public Locator getServiceLocator() {
        return mBaseDir;
    }

    public int getType() {
        return mAppType;
    }

    public int[] getVersions(String profile) throws IllegalProfileParameterException {
        int result[] = new int[3];

        // Each accepted profile reports {1, 0, 3}. profile.1 accepts both names, profile.2 accepts
        // only the interactive one, and any other name throws.
        if (System.getProperty("bluray.profile.1").equals("YES"))
        {
            if ( profile.equals("mhp.profile.enhanced_broadcast") )
            {
                result[0] = 1;
                result[1] = 0;
                result[2] = 3;

                return result;
            }
            else if ( profile.equals("mhp.profile.interactive_broadcast") )
            {
                result[0] = 1;
                result[1] = 0;
                result[2] = 3;

                return result;
            }
            else
            {
                throw new IllegalProfileParameterException();
            }
        }
        else if (System.getProperty("bluray.profile.2").equals("YES"))
        {
            if ( profile.equals("mhp.profile.enhanced_broadcast") )
            {
                throw new IllegalProfileParameterException();
            }
            else if ( profile.equals("mhp.profile.interactive_broadcast") )
            {
                result[0] = 1;
                result[1] = 0;
                result[2] = 3;

                return result;
            }
            else
            {
                throw new IllegalProfileParameterException();
            }
        }
        else
        {
            return null;
        }
    }

    public boolean isStartable() {
        // Only visibility 0 together with control code 2 blocks starting; for example, visibility
        // 1 with code 2 is startable.
        if ( mVisibility == invisible && mControlCode == present)
        {
            return false;
        }

        return true;
    }

    public boolean isVisible() {
        // Returns false whatever mVisibility holds.
        return false;
    }

    public boolean isDiscBound() {
        // Binding 1 or 3 gives true; 0 or any other value gives false.
        if (mBinding == title_unbound_disc_bound ||
            mBinding == title_bound)
        {
            return true;
        }
        return false;
    }

    private byte mAppType;

    private byte mControlCode;

    private AppID mAppID;

    private profile[] mProfiles;

    private byte mPriority;

    private byte mBinding;
    private byte mVisibility;
    private String[][] mNames;
    private AppIcon mIcon;
    private BDLocator mBaseDir;

    private String[][] mProperties;

    /**
     * Binding codes, compared with mBinding by getIsServiceBound and isDiscBound.
     */
    private final static int title_unbound_disc_unbound = 0;
    private final static int title_unbound_disc_bound   = 1;
    private final static int title_bound                = 3;

    /**
     * Visibility codes; only invisible is compared, in isStartable.
     */
    private final static int invisible                  = 0;
    private final static int invisible_to_users         = 1;
    private final static int visible                    = 3;

    /**
     * Control codes; only present is compared, in isStartable.
     */
    private final static int autostart                  = 1;
    private final static int present                    = 2;
}
