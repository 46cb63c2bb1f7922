package backend;

/** Endpoints of one area of the app. */
public class CampaignApi {

    static void register(Router r) {
    }
}
