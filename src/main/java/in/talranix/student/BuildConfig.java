package in.talranix.student;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String ALLOWED_HOST = "studyportal.example";
  public static final String APPLICATION_ID = "in.talranix.student";
  public static final String START_URL = "https://studyportal.example/student/login?client=apk";
  public static final String LOGIN_URL = "https://studyportal.example/student/login?client=apk";
  public static final String DASHBOARD_URL = "https://studyportal.example/student/dashboard?client=apk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 404;
  public static final String VERSION_NAME = "4.4.0";
}
