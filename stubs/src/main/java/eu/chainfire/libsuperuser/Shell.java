// Stands in for libsuperuser's Shell (not on Maven Central): Shell.SH.run runs a command in sh and
// gives its output lines, or null when the shell cannot be run.
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SH {

        public static List<String> run(String command) {
            try {
                // Runs the command through sh -c; libsuperuser instead writes it to the standard
                // input of an sh process.
                java.lang.Process process = new ProcessBuilder("sh", "-c", command).start();
                List<String> lines = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                }
                process.waitFor();
                return lines;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
