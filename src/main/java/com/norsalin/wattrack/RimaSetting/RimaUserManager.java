/*
 * Groups the login and user data types with their storage. LoginRequest bundles credentials and
 * device details, UserInfo holds the user's identity, token, tracking intervals and project texts,
 * and PrefManager persists a UserInfo to the private SharedPreferences file "rima_preferences".
 * All three are non-static inner classes, so each needs a RimaUserManager instance to be created.
 * SavePrefrences overwrites every stored key from one UserInfo, and the two update methods change
 * one key each. Logout saves a reset UserInfo through SavePrefrences, and LoadPrefrences fills a
 * new UserInfo, using defaults for absent keys.
 */
package com.norsalin.wattrack.RimaSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsalin.wattrack.RimaApplication;
import com.norsalin.wattrack.RimaCommon.RimaStatics;

public class RimaUserManager {

        public class LoginRequest{

            public String Username;
            public String Password;
            public  String  DeviceModel;
            public  String OSType;
            /**
             * Leaves every field null, including LoginMode and RequestType.
             */
            public LoginRequest(){

            }
            /**
             * In the argument order, OSType comes before DeviceModel. LoginMode is not a
             * parameter: it is copied from the static RimaStatics.LoginMode when the request is
             * built, so later reassigning that static does not change requests that already exist.
             */
            public LoginRequest(String theUsername,String thePassword,String theOSType,String theDeviceModel, RimaStatics.RimaLoginReuqestType theRequestType){

                this.Password=thePassword;
                this.Username=theUsername;
                this.DeviceModel=theDeviceModel;
                this.OSType=theOSType;
                this.LoginMode= RimaStatics.LoginMode;
                this.RequestType=theRequestType;
            }
            public RimaStatics.RimaLoginModes LoginMode;
            public RimaStatics.RimaLoginReuqestType RequestType;

            public String getUsername(){ return Username; }
            public String getPassword(){ return Password;   }
        }
        // region UserInfo
        public class UserInfo{


            /**
             * PrefManager neither saves nor loads ErrMessage, TimeStamp, RequireUpdate, HasErrors
             * or Message. A UserInfo from LoadPrefrences therefore has 0 or null in those fields.
             */
            public int Id;
            public String FirstName;
            public String LastName;
            public String ErrMessage;
            public String Token;
            //Settings
            public int LocationInterval;
            public float DistanceFilter;
            public int ActivityRecInterval;
            public int TransferInterval;
            /**
             * The boxed Boolean fields start as null on a new UserInfo. SavePrefrences substitutes
             * false for a null UseWifiOnly but not for the others.
             */
            public Boolean RememberMe;
            public long TimeStamp;
            public Boolean RequireUpdate;
            public Boolean CollectAppInfo;


            public int ProjectID;
            public String ProjectUserDomain;
            public String WelcomeMessage;
            public String AppBrand;
            public String ProjectDescription;
            public String ProjectDescBeforRecord;
            public String ProjectDescDuringRecord;
            public String SettingsCellData;
            public String InstalledAppConfirmationMessage;
            public String AfterStoppingNoInternet;
            public Boolean UseWifiOnly;
            public String AppName;
            public String AppUsageStatistics;
            /**
             * Starts at NotDecided rather than null, so SavePrefrences can call getValue() on a
             * UserInfo built from scratch, as Logout does.
             */
            public RimaStatics.RimaAllow Allowed2CollectAppInfo=RimaStatics.RimaAllow.NotDecided;

            public Boolean HasErrors;
            public String Message;

            public String ProjectUrl() {
                return  "https://www." + this.ProjectUserDomain;
            }
            public String serverURL_signup() {
                return this.ProjectUrl() + "/ar/mainaccount/signup.aspx?os=and";
            }
            public String serverURL_forgot() {
                return this.ProjectUrl() + "/ar/mainaccount/resetmypassword.aspx?os=and";
            }
            public String serverURL_LearnMore() {
                return this.ProjectUrl() + "/ar/content/about/?os=and";
            }
            public String serverURL_PrivacyPolict() {

                return ProjectUrl() + "/ar/content/privacy/?os=and";
            }

        }



        //endregion

        public class  PrefManager{
            //Shared pref key
            private static final String Filed_FilePref = "rima_preferences";
            private static final String Filed_UID = "prefs_UID";
            private static final String Filed_FirstName = "prefs_FirstName";
            private static final String Filed_LastName = "prefs_LastName";
            private static final String Filed_LocationInterval = "prefs_LocationInterval";
            private static final String Filed_DistanceFilter = "prefs_DistanceFilter";
            private static final String Filed_ActivityRecInterval = "prefs_ActivityRecInterval";
            private static final String Filed_TransferInterval = "prefs_TransferInterval";
            private static final String Filed_Token = "prefs_Token";
            private static final String Filed_RememberMe = "prefs_RememberMe";
            private static final String  Filed_WelcomeMessage = "prefs_WelcomeMessage";
            private static final String  Filed_AppBrand = "prefs_AppBrand";
            private static final String  Filed_ProjectDescription = "prefs_ProjectDescription";
            private static final String  Filed_ProjectDescBeforRecord = "prefs_ProjectDescBeforRecord";
            private static final String  Filed_ProjectDescDuringRecord = "prefs_ProjectDescDuringRecord";
            private static final String  Filed_SettingsCellData = "prefs_SettingsCellData";
            private static final String  Filed_AfterStoppingNoInternet = "prefs_AfterStoppingNoInternet";
            private static final String  Filed_AppName = "prefs_AppName";
            private static final String  Filed_AppUsageStatisticsn = "prefs_AppUsageStatistics";
            private static final String  Filed_CollectAppInfo = "prefs_CollectAppInfo";
            private static final String  Filed_Allowed2CollectAppInfo = "prefs_Allowed2CollectAppInfo";
            private static final String  Filed_ProjectID = "prefs_projectid";
            private static final String  Filed_ProjectUserDomain = "prefs_ProjectUserDomain";
            private static final String  Filed_InstalledAppConfirmationMessage = "prefs_InstalledAppConfirmationMessage";
            private static final String  Filed_LastSync = "prefs_LastSync";
            private static final String  Filed_UseWifiOnly = "prefs_UseWifiOnly";

            /**
             * Captured once per PrefManager instance and used by every read and write below.
             */
            private Context thecontext =RimaApplication.getAppContext();

            /**
             * Overwrites every persisted key from objUser. A null string passed to putString
             * removes that key instead of storing null, so the next LoadPrefrences returns the
             * default for it.
             */
            public void SavePrefrences(UserInfo objUser){
                // RememberMe and CollectAppInfo must be non-null, because putBoolean unboxes them.
                SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPref.edit();
                editor.putInt(Filed_UID, objUser.Id);
                editor.putString(Filed_FirstName, objUser.FirstName);
                editor.putString(Filed_LastName, objUser.LastName);
                editor.putInt(Filed_LocationInterval, objUser.LocationInterval);
                editor.putFloat(Filed_DistanceFilter, objUser.DistanceFilter);
                editor.putInt(Filed_TransferInterval, objUser.TransferInterval);
                editor.putInt(Filed_ActivityRecInterval, objUser.ActivityRecInterval);
                editor.putString(Filed_Token, objUser.Token);
                editor.putBoolean(Filed_RememberMe, objUser.RememberMe);
                // Changes the caller's object in place, so after this call its UseWifiOnly reads
                // false rather than null.
                if(objUser.UseWifiOnly==null){
                    objUser.UseWifiOnly=false;
                }

                editor.putString(Filed_WelcomeMessage, objUser.WelcomeMessage);
                editor.putString(Filed_AppBrand, objUser.AppBrand);
                editor.putString(Filed_ProjectDescription, objUser.ProjectDescription);
                editor.putString(Filed_ProjectDescBeforRecord, objUser.ProjectDescBeforRecord);
                editor.putString(Filed_ProjectDescDuringRecord, objUser.ProjectDescDuringRecord);
                editor.putString(Filed_SettingsCellData, objUser.SettingsCellData);
                editor.putString(Filed_AfterStoppingNoInternet, objUser.AfterStoppingNoInternet);
                editor.putString(Filed_AppName, objUser.AppName);
                editor.putInt(Filed_ProjectID, objUser.ProjectID);
                editor.putString(Filed_ProjectUserDomain, objUser.ProjectUserDomain);
                // Stored as the enum's int value. LoadPrefrences maps it back with fromInt, so
                // getValue and fromInt must stay in step.
                editor.putInt(Filed_Allowed2CollectAppInfo, objUser.Allowed2CollectAppInfo.getValue());
                editor.putBoolean(Filed_CollectAppInfo, objUser.CollectAppInfo);
                editor.putString(Filed_InstalledAppConfirmationMessage, objUser.InstalledAppConfirmationMessage);

                editor.putString(Filed_AppUsageStatisticsn, objUser.AppUsageStatistics);
                editor.putBoolean(Filed_UseWifiOnly,objUser.UseWifiOnly);


                // commit() finishes the disk write on the calling thread before returning, unlike
                // the apply() used in RimaAppSetting.
                editor.commit();
            }
            /**
             * Rewrites only the consent key and leaves the rest of the stored user as it was.
             */
            public void updateAllow2CollectAppInfo(RimaStatics.RimaAllow objAllow) {
                SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPref.edit();
                editor.putInt(Filed_Allowed2CollectAppInfo, objAllow.getValue());
                editor.commit();
            }
            /**
             * Follows the same single-key pattern for the Wi-Fi-only flag, which LoadPrefrences
             * reads back with false as its default.
             */
            public void updateWifiPrefrences(boolean onlyWifi) {
                SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPref.edit();
                editor.putBoolean(Filed_UseWifiOnly, onlyWifi);
                editor.commit();

            }

            /**
             * Worked through: Id 0, empty names and token, intervals 5, 0, 1 and 15 (the same as
             * LoadPrefrences' defaults), CollectAppInfo true, Allowed2CollectAppInfo NotDecided,
             * and UseWifiOnly false through the null check. The project strings stay null, so
             * their keys are removed and reload as "", ProjectUserDomain reloads as
             * "sampleproject.example" and ProjectID is stored as 0. RememberMe is written as
             * false, whereas an absent key would load as true.
             */
            public void Logout(){
                UserInfo objUser =new UserInfo();
                objUser.Id=0;
                objUser.FirstName="";
                objUser.LastName="";
                objUser.LocationInterval=5;
                objUser.DistanceFilter=0;
                objUser.ActivityRecInterval=1;
                objUser.TransferInterval=15;
                objUser.RememberMe=false;
                objUser.Token="";
                objUser.CollectAppInfo=true;
                SavePrefrences(objUser);

            }
            public UserInfo LoadPrefrences(){
                UserInfo objUser =new UserInfo();
                // Builds a new UserInfo on each call. MODE_MULTI_PROCESS makes the platform
                // recheck the file on disk even when it is already loaded in this process.
                SharedPreferences  sharedPref= thecontext.getSharedPreferences(Filed_FilePref,Context.MODE_MULTI_PROCESS);
                objUser.Id = sharedPref.getInt(Filed_UID, 0);
                objUser.FirstName = sharedPref.getString(Filed_FirstName, "");
                objUser.LastName = sharedPref.getString(Filed_LastName, "");
                objUser.LocationInterval = sharedPref.getInt(Filed_LocationInterval, 5);
                objUser.DistanceFilter = sharedPref.getFloat(Filed_DistanceFilter, 0);
                objUser.ActivityRecInterval = sharedPref.getInt(Filed_ActivityRecInterval, 1);
                objUser.TransferInterval = sharedPref.getInt(Filed_TransferInterval, 15);
                // An absent key gives RememberMe true, so a user never saved loads as remembered,
                // while after Logout the stored value is false.
                objUser.RememberMe = sharedPref.getBoolean(Filed_RememberMe, true);
                objUser.Token = sharedPref.getString(Filed_Token, "");
                objUser.UseWifiOnly= sharedPref.getBoolean(Filed_UseWifiOnly, false);

                objUser.WelcomeMessage = sharedPref.getString(Filed_WelcomeMessage, "");
                objUser.AppBrand = sharedPref.getString(Filed_AppBrand, "");
                objUser.ProjectDescription = sharedPref.getString(Filed_ProjectDescription, "");
                objUser.ProjectDescBeforRecord = sharedPref.getString(Filed_ProjectDescBeforRecord, "");
                objUser.ProjectDescDuringRecord = sharedPref.getString(Filed_ProjectDescDuringRecord, "");
                objUser.SettingsCellData = sharedPref.getString(Filed_SettingsCellData, "");
                objUser.AfterStoppingNoInternet = sharedPref.getString(Filed_AfterStoppingNoInternet, "");
                objUser.AppName = sharedPref.getString(Filed_AppName, "");
                objUser.ProjectID = sharedPref.getInt(Filed_ProjectID, 0);
                objUser.ProjectUserDomain = sharedPref.getString(Filed_ProjectUserDomain, "sampleproject.example");
                // An absent key passes 0 to fromInt.
                objUser. Allowed2CollectAppInfo = RimaStatics.RimaAllow.fromInt(sharedPref.getInt(Filed_Allowed2CollectAppInfo, 0));
                objUser.CollectAppInfo = sharedPref.getBoolean(Filed_CollectAppInfo, true);
                objUser.InstalledAppConfirmationMessage = sharedPref.getString(Filed_InstalledAppConfirmationMessage, "");
                objUser.AppUsageStatistics = sharedPref.getString(Filed_AppUsageStatisticsn, "");
                return objUser;
            }
        }


}
