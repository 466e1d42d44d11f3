package app.resources;

/** Resource id constant. */
public final class ResourceIdsB {

     /**
      * Assigns the blank final below once during class initialization. Assigning it in a static
      * block rather than at the declaration keeps it from being a compile-time constant.
      */
     static
    {
        // Because this is not a constant expression, callers see the value only after this class
        // initializes. Changing it takes effect without recompiling the classes that read it.
        singleResourceId_ = 2131755008;
    }

    public static final int singleResourceId_;
}
