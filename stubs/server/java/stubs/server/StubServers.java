/*
 * Starts the stand-ins for the app's two servers that cannot be had here: the reader API
 * (ReaderServer) and the ad API (AdServer). Prints the value of the system property that points
 * the app at each one and keeps running.
 */
package stubs.server;

public class StubServers {

    /** Arguments: [reader port] [ad port]; 0 or none takes a free port. */
    public static void main(String[] args) throws Exception {
        int readerPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int adPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ReaderServer reader = ReaderServer.start(readerPort);
        AdServer ads = AdServer.start(adPort);
        System.out.println("reader-api " + reader.url());
        System.out.println("ad-api " + ads.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
