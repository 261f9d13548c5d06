/*
 * Wraps System.in and System.out in a buffered reader and writer for line-based console I/O. Each
 * operation comes in a throwing form and an "EB" form that prints the IOException and carries on,
 * returning null where a value is expected. Dispose closes both wrappers, which closes System.in
 * and System.out as well, so it should be the last call on the object.
 */
package ir.zallario.cakebank_candoo.api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class myConsole {

    public BufferedReader consoleInput;
    public BufferedWriter consoleOutput;

    public myConsole() {
        consoleInput = new BufferedReader(new InputStreamReader(System.in));
        consoleOutput = new BufferedWriter(new OutputStreamWriter(System.out));
    }

    public void Dispose() throws IOException {
        consoleInput.close();
        consoleOutput.close();
    }

    public void DisposeEB() {
        try {
            Dispose();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null once the input has ended.
     */
    public String readLine() throws IOException {
        return consoleInput.readLine();
    }

    /**
     * Returns null both at the end of input and when reading fails.
     */
    public String readLineEB() {
        String str = null;
        try {
            str = consoleInput.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Flushes after every write so text appears at once instead of waiting in the buffer.
     */
    public void write(String str) throws IOException {
        consoleOutput.write(str);
        consoleOutput.flush();
    }

    public void writeEB(String str) {
        try {
            write(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
