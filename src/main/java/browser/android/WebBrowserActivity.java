/*
 * Android activity that hands its create, destroy, back-press and activity-result callbacks
 * straight to matching native methods. The static block registers those four native methods with
 * mono.android.Runtime under a managed type name before any instance exists. The constructor then
 * activates the managed peer. The two monodroid methods keep objects reachable from the Java side.
 */
package browser.android;

public class WebBrowserActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Browser.Ng.Android.WebBrowserActivity, Browser.Ng.Android", WebBrowserActivity.class, __md_methods);
	}


	public WebBrowserActivity ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, so a subclass instance
		// skips it here.
		if (getClass () == WebBrowserActivity.class)
			mono.android.TypeManager.Activate ("Browser.Ng.Android.WebBrowserActivity, Browser.Ng.Android", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();


	public void onActivityResult (int p0, int p1, android.content.Intent p2)
	{
		n_onActivityResult (p0, p1, p2);
	}

	private native void n_onActivityResult (int p0, int p1, android.content.Intent p2);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add and kept afterwards, so clearing it empties it but does
	 * not drop it.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
