// Stands in for the CSV-writer library the app bundled under the package csv.writer (no registry
// serves it there): rows go to the file through opencsv's CSVWriter, which quotes a value that
// holds the delimiter, a quote or a line break; each row is flushed as it is written.
package csv.writer;

import com.opencsv.CSVWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class CsvFileWriter {
    private final CSVWriter writer;

    public CsvFileWriter(String fileName, char delimiter, Charset charset) throws IOException {
        writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(fileName), charset), delimiter,
                CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
    }

    public void writeRow(String[] values) throws IOException {
        writer.writeNext(values, false);
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}
