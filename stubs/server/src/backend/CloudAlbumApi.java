package backend;

/** Endpoints of one area of the app. */
public class CloudAlbumApi {

    static void register(Router r) {
    }
}
