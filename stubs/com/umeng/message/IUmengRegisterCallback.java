// Stand-in for the Umeng push SDK (com.umeng.message): the registry's push AARs lack
// IUmengUnregisterCallback and use other callbacks, so the app can't compile against them.
// The app only declares fields of this type; the stand-in never calls it.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
