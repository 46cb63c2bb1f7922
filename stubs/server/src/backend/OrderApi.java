package backend;

/** Endpoints of one area of the app. */
public class OrderApi {

    static void register(Router r) {
    }
}
