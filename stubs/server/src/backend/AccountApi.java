package backend;

/** Endpoints of one area of the app. */
public class AccountApi {

    static void register(Router r) {
    }
}
