/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

class CommunityPostApi {

    static void register(LocalServer s) {
    }
}
