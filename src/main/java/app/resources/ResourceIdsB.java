/*
 * Holds one int resource identifier, assigned once when the class loads.
 */
package app.resources;

/** Resource id constant. */
public final class ResourceIdsB {

     static
    {
        singleResourceId_ = 2131755008;
    }

    public static final int singleResourceId_;
}
