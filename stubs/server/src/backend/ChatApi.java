package backend;

/** Endpoints of one area of the app. */
public class ChatApi {

    static void register(Router r) {
    }
}
