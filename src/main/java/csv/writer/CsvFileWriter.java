package csv.writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes rows of a CSV file; a value holding the delimiter, a quote or a line break is quoted.
 */
public class CsvFileWriter {
    private final Writer writer;
    private final char delimiter;

    public CsvFileWriter(String fileName, char delimiter, Charset charset) throws IOException {
        this.writer = new OutputStreamWriter(new FileOutputStream(fileName), charset);
        this.delimiter = delimiter;
    }

    public void writeRow(String[] values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            String value = values[i] == null ? "" : values[i];
            if (value.indexOf(delimiter) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            sb.append(value);
        }
        sb.append("\r\n");
        writer.write(sb.toString());
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}
