/*
 * Forwards Appboy feed-card click events to a managed listener: onFeedCardClicked hands the
 * context, card and action to the native n_onFeedCardClicked and returns its boolean unchanged.
 * Registration happens once in the static block, and the constructor activates the managed peer
 * only for this exact class.
 */
package mono.com.appboy.ui.feed.listeners;

public class IFeedClickActionListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.appboy.ui.feed.listeners.IFeedClickActionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The trailing Z in the signature marks the boolean return, and the three L...; entries
		// match Context, Card and IAction in that order.
		__md_methods = 
			"n_onFeedCardClicked:(Landroid/content/Context;Lcom/appboy/models/cards/Card;Lcom/appboy/ui/actions/IAction;)Z:GetOnFeedCardClicked_Landroid_content_Context_Lcom_appboy_models_cards_Card_Lcom_appboy_ui_actions_IAction_Handler:Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerInvoker, AppboyPlatform.AndroidBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerImplementor, AppboyPlatform.AndroidBinding", IFeedClickActionListenerImplementor.class, __md_methods);
	}

	public IFeedClickActionListenerImplementor ()
	{
		super ();
		if (getClass () == IFeedClickActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Appboy.UI.Feed.Listeners.IFeedClickActionListenerImplementor, AppboyPlatform.AndroidBinding", "", this, new java.lang.Object[] {  });
	}

	@Override
	public boolean onFeedCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2)
	{
		return n_onFeedCardClicked (p0, p1, p2);
	}

	private native boolean n_onFeedCardClicked (android.content.Context p0, com.appboy.models.cards.Card p1, com.appboy.ui.actions.IAction p2);

	/**
	 * Starts null and is allocated only on the first monodroidAddReference call; clearing empties
	 * it but keeps the list for reuse.
	 */
	private java.util.ArrayList refList;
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
