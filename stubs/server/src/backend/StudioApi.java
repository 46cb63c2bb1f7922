package backend;

/** Endpoints of one area of the app. */
public class StudioApi {

    static void register(Router r) {
    }
}
