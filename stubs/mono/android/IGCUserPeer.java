/*
 * Stand-in for the managed (Xamarin) runtime, which is not here.
 */
package mono.android;

/** A Java peer of a managed object: it holds references on the managed side's behalf. */
public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
