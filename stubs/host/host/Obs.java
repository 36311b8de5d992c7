// The `@obs BUCKET...` directive of the start command: starts the OBS server stand-in (ObsServer) on a
// free loopback port with a bucket folder for each name, and makes a file to upload. Sets ${obs} (the
// endpoint as the Dart side gives it to initSDK), ${obsdir} (the server's folder) and ${obsfile}.
package host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

public class Obs {
    public static void run(DartSide side, String args) throws Exception {
        Path folder = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "obs");
        for (String bucket : args.trim().split("\\s+")) {
            if (!bucket.isEmpty()) Files.createDirectories(folder.resolve(bucket));
        }
        ObsServer server = new ObsServer(folder);
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        Path file = Files.write(folder.resolve("upload.bin"), data);
        side.vars.put("obs", server.endpoint());
        side.vars.put("obsdir", folder.toAbsolutePath().toString());
        side.vars.put("obsfile", file.toAbsolutePath().toString());
        System.out.println("OBS stand-in at " + server.endpoint() + ", folder " + folder.toAbsolutePath());
    }
}
