package backend;

/** Endpoints of one area of the app. */
public class MyAlbumApi {

    static void register(Router r) {
    }
}
