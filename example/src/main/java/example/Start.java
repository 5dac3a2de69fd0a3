/*
 * The start: the host's part and no more. It starts the stand-in integrated game in ./run with
 * both mods loaded, then reads commands from standard input, one per line, runs each as the
 * operator player and prints what it answered; the server ticks between lines, and the end of
 * input saves and stops it.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.fml.loading.StandInLoader;

public class Start {
    public static void main(String[] args) throws IOException {
        StandInGame game = StandInGame.start(Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath());
        System.out.println("Loaded mods " + StandInLoader.getMods().stream().map(ModContainer::getModId).toList()
                + " with mixin configs " + MixinAgent.getConfigs() + " (" + MixinAgent.getErrors().size() + " mixin errors)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            for (String answer : game.run(line)) System.out.println(answer);
        }
        game.stop();
    }
}
