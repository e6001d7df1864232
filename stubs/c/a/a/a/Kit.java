// Stand-in for the Fabric kit base type (Fabric is not served by any registry): every kit handed to
// Fabric's c_2.a(Context, Kit...) shares this type (here the Twitter kit and Crashlytics).
package c.a.a.a;

public abstract class Kit {
}
