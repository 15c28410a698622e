/*
 * Runs a script named on the command line against a session object that also receives the
 * connection settings. main hands the arguments to the private constructor, which parses them,
 * turns each key into a variable name through commandLineParamsMap or by dropping its first
 * character, and stores each value both on the visitor and in memoryMap. The script is then read
 * from the file whose path is held in memoryMap, parsed by TokenParser into a Block tree, the
 * settings in memoryMap are copied onto the visitor, and the tree is walked depth-first. All
 * literal text comes from the strings table, which the static initializer fills when the class
 * loads, before any constructor calls init.
 */
package com.elrorio.sscl;

import com.elrorio.error.ArgumentParser;
import com.elrorio.error.ApplicationException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * This class is the entry point into the SSCL.  This class performs the following functions:<br>
 * 1. Read and parse the command line options
 * 2. Read and parse the SScript
 * 3. Execute the SScript by using the <code>TelnetSshSession</code> visitor
 */ 
public class SSCL {
        /**
         * Maps an accepted command line key to the variable name it stands for; filled by init
         * with nine entries.
         */
        private Hashtable commandLineParamsMap = new Hashtable();
        /**
         * Variable name to unwrapped value, read later by the script path lookup and by
         * setCommandLineArgs.
         */
        private Hashtable memoryMap = new Hashtable();
	/**
	 * One visitor serves every node walk, so settings and variables placed on it remain for later
	 * execute calls on this instance.
	 */
	private TelnetSshSession visitor = new TelnetSshSession();
        private byte[] data = null;

	public SSCL() {
            // A public instance gets the alias table but an empty memoryMap, so setCommandLineArgs
            // changes nothing on the visitor until values are stored.
            init();
	}

        /**
         * The whole run, script execution included, happens inside this constructor; main discards
         * the object.
         */
        private SSCL(String[] args) throws ApplicationException {
            this();

            ArgumentParser p = new ArgumentParser(args);
            Hashtable params = p.parse();
            Enumeration keys = params.keys();
            String key = null;
            String name = null;
            String value = null;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = (String) params.get(key);
                name = null;
                value = TelnetSshSession.unwrap(value);
                if (!key.startsWith("")) {
                    throw new ApplicationException(key);
                }
                // A key found in the alias table uses its mapped name; any other key loses its
                // first character, so a key "-x" becomes the name "x".
                if (commandLineParamsMap.get(key) == null) {
                    name = key.substring(1);
                }else{
                    name = (String) commandLineParamsMap.get(key);
                }
                // Hashtable enumeration order is unspecified, so if two keys resolve to the same
                // name, which value survives is not defined.
                visitor.setVariable(name, value);
                memoryMap.put(name, value);
            }
            // The alias in init maps the key strings[20] to this name, so the path can be given
            // under either spelling.
            String scriptFile = (String) memoryMap.get(strings[1]);
            // A missing path is only logged; no exception reaches main.
            if (scriptFile == null) {
                visitor.debugLog(strings[2]);
            } else {
                File scriptFName = new File(scriptFile);
                if (!scriptFName.exists()) {
                    visitor.debugLog(strings[0] + scriptFName.getAbsolutePath() + strings[3]);
                } else {
                    // Every failure while reading or running the script is caught here and only
                    // its message is printed, so the debug stream below still gets closed.
                    try {
                        execute(getDataFromFile(new File(scriptFile)));
                    } catch (SSCLException ex) {
                        visitor.printLine(ex.getMessage());
                    } catch (IOException ex) {
                        visitor.printLine(ex.getMessage());
                    } catch (Exception ex) {
                        visitor.printLine(ex.getMessage());
                    } catch (Throwable ex) {
                        visitor.printLine(ex.getMessage());
                    }
                }
            }
            visitor.closeDebugStream();
	}

        /**
         * This method will read and execute the SScript contained
         * in the given File (argument).
         *
         * @param f the <code>java.io.File</code> handle of the SScript
         * to be executed.
         * @throws SSCLException
         */
        public void execute(File f) throws SSCLException{
                // The IOException is wrapped with its cause kept, so callers handle a single
                // exception type.
                try{
                        byte[] script = getDataFromFile(f);
                        this.execute(script);
                } catch (IOException e) {
                        throw new SSCLException(e.getMessage(), e);
                }
        }

	/**
	 * This method will execute the given SScript data.
	 * @param script an array of bytes containing the SScript
	 * to be executed.
	 * @throws SSCLException
	 */
	public void execute(byte[] script) throws SSCLException{
            // The script is parsed before any setting reaches the visitor, so a parse error stops
            // the run before the visitor is touched.
            try{
                ByteArrayInputStream bis = new ByteArrayInputStream(script);
                TokenParser parser = new TokenParser(bis);
                Block rootNode = parser.parse();
                // Settings are applied again on each call, after parsing and before the walk, so
                // they are in place when the first node is visited.
                setCommandLineArgs();
                accept(rootNode, visitor);
            }catch(Exception e){
                // Any exception, including an SSCLException thrown during the walk, is wrapped
                // again, so the original may sit one level down in the cause chain.
                throw new SSCLException(e.getMessage(), e);
            }
        }

        /**
         * Copies the file one byte at a time until read returns -1; the finally block closes the
         * stream even when a read throws.
         */
        private byte[] getDataFromFile(File f) throws IOException {
            FileInputStream fis = new FileInputStream(f);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int i = -1;
                while ((i = fis.read()) != -1) {
                    bos.write(i);
                }
                return bos.toByteArray();
            } finally {
                fis.close();
            }
        }

        /**
         * This method redirects the debug print stream of this
         * SSCL to the given <code>PrintStream</code>.
         */
	public void setDebugStream(PrintStream ps){
            visitor.setDebugStream(ps);
	}

	/**
	 * Pre-order walk: a node is visited before its children. A null children array marks a leaf;
	 * each child must be a Block or the cast throws ClassCastException.
	 */
	private void accept(Block parseNode, NodeVisitor visitor) throws SSCLException{
		parseNode.accept(visitor, null);
		Node[] children = parseNode.children;
		if(children!= null){
			for(int i=0; i<children.length; i++){
				Block child = (Block)children[i];
				accept(child, visitor);
			}
		}
	}

        /**
         * Each setting is applied only when its name has a value. Booleans come from
         * Boolean.valueOf, which is true only for "true" in any letter case; numbers use
         * Integer.parseInt, whose NumberFormatException execute wraps in an SSCLException.
         */
        private void setCommandLineArgs() throws SSCLException{
            if(memoryMap.get(strings[4]) != null){
                visitor.setHost((String) memoryMap.get(strings[4]));
            }
            if(memoryMap.get(strings[14]) != null){
                visitor.setUsername((String) memoryMap.get(strings[14]));
            }
            if(memoryMap.get(strings[12]) != null){
                visitor.setPassword((String) memoryMap.get(strings[12]));
            }
            if(memoryMap.get(strings[19]) != null){
                visitor.setStrictMode(
                        Boolean.valueOf((String) memoryMap.get(strings[19])).booleanValue());
            }
            if(memoryMap.get(strings[11]) != null) {
                visitor.setDebug(
                        Boolean.valueOf((String) memoryMap.get(strings[11])).booleanValue());
            }
            if(memoryMap.get(strings[10]) != null) {
                visitor.setPrivateKeyPath((String) memoryMap.get(strings[10]));
            }
            if(memoryMap.get(strings[8]) != null) {
                visitor.setTimeout(Integer.parseInt((String) memoryMap.get(strings[8])));
            }
            // The port is the last setting, so returning early here skips nothing.
            if(memoryMap.get(strings[7]) == null) return;
            visitor.setPort(Integer.parseInt((String) memoryMap.get(strings[7])));
        }

        /**
         * Each alias target is either the script path name or one of the eight names read by
         * setCommandLineArgs.
         */
        private void init() {
            commandLineParamsMap.put(strings[20], strings[1]);
            commandLineParamsMap.put(strings[13], strings[4]);
            commandLineParamsMap.put(strings[15], strings[7]);
            commandLineParamsMap.put(strings[5], strings[14]);
            commandLineParamsMap.put(strings[17], strings[12]);
            commandLineParamsMap.put(strings[18], strings[19]);
            commandLineParamsMap.put(strings[16], strings[10]);
            commandLineParamsMap.put(strings[9], strings[11]);
            commandLineParamsMap.put(strings[6], strings[8]);
        }


	/**
	 * This method is the main entry point into this program.  This method
	 * will pass all the arguments to the constructor of this class.
	 */
	public static void main(String[] args) {
            // With no arguments only the usage text is printed and no session is created.
            if (args.length < 1) {
                displayUsage();
                return;
            }
            try {
                new SSCL(args);
            } catch (ApplicationException ex) {
                // Only ApplicationException is caught here; other runtime exceptions from the
                // constructor end the program with a stack trace.
                System.out.println(ex.getMessage());
            }
	}
        
        /**
         * Prints indices 21 to 36 of the strings table, each exactly once, in a fixed order with
         * blank lines between groups.
         */
        private static void displayUsage() {
            System.out.println(strings[32]);
            System.out.println("");
            System.out.println(strings[26]);
            System.out.println(strings[30]);
            System.out.println(strings[36]);
            System.out.println("");
            System.out.println(strings[22]);
            System.out.println("");
            System.out.println(strings[25]);
            System.out.println("");
            System.out.println(strings[28]);
            System.out.println("");
            System.out.println(strings[24]);
            System.out.println("");
            System.out.println(strings[34]);
            System.out.println("");
            System.out.println(strings[33]);
            System.out.println("");
            System.out.println(strings[29]);
            System.out.println("");
            System.out.println(strings[35]);
            System.out.println("");
            System.out.println(strings[31]);
            System.out.println("");
            System.out.println(strings[23]);
            System.out.println("");
            System.out.println(strings[21]);
            System.out.println(strings[27]);
            System.out.println("");
        }

        // Strings are stored XOR-encoded and decoded once when the class is loaded
        private static final String[] strings;

        static {
            // The 37 entries are decoded in place and the array is then published as strings;
            // indices 0 to 20 serve the option handling and messages, 21 to 36 the usage text.
            String[] encoded = {
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", ""
            };
            for (int i = 0; i < encoded.length; i++) {
                encoded[i] = decode(encoded[i]);
            }
            strings = encoded;
        }

        /**
         * The key cycles through five values by character position, so the character at index 6
         * uses 6 % 5 = 1, giving key 51. XOR undoes itself, so running this routine on its own
         * output restores the input.
         */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal decoded strings share one instance.
            return new String(chars).intern();
        }
}
