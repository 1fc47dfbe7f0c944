/*
 * Holds four integer resource IDs as constants, consecutive and each one greater than the
 * previous.
 */
package app.ids;

public final class ResourceIds {

  public static final int firstResId = 2131820807;

  public static final int secondResId = 2131820808;

  public static final int thirdResId = 2131820809;

  public static final int fourthResId = 2131820810;
}
