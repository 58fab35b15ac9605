package net.valdenor.flutter_platform_alert;

// Resource identifiers for the plugin's strings and styles.
public final class R {
  private R() {}

  public static final class string {
    private string() {}
    public static int ok = 2131624021;
    public static int cancel = 2131623974;
    public static int yes = 2131624031;
    public static int no = 2131624018;
    public static int abort = 2131623963;
    public static int retry = 2131624024;
    public static int ignore = 2131624007;
    public static int continue_button = 2131623993;
    public static int try_again = 2131624028;
  }

  public static final class style {
    private style() {}
    public static int AlertDialogCustom = 2131689474;
  }
}
