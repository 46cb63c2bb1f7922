package backend;

/** Endpoints of one area of the app. */
public class MineApi {

    static void register(Router r) {
    }
}
