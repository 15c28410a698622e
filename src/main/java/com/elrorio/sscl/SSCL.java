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
        private Hashtable commandLineParamsMap = new Hashtable();
        private Hashtable memoryMap = new Hashtable();
	private TelnetSshSession visitor = new TelnetSshSession();
        private byte[] data = null;

	public SSCL() {
            init();
	}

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
                if (commandLineParamsMap.get(key) == null) {
                    name = key.substring(1);
                }else{
                    name = (String) commandLineParamsMap.get(key);
                }
                visitor.setVariable(name, value);
                memoryMap.put(name, value);
            }
            String scriptFile = (String) memoryMap.get(encodedStrings[1]);
            if (scriptFile == null) {
                visitor.debugLog(encodedStrings[2]);
            } else {
                File scriptFName = new File(scriptFile);
                if (!scriptFName.exists()) {
                    visitor.debugLog(encodedStrings[0] + scriptFName.getAbsolutePath() + encodedStrings[3]);
                } else {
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
            try{
                ByteArrayInputStream bis = new ByteArrayInputStream(script);
                TokenParser parser = new TokenParser(bis);
                Block rootNode = parser.parse();
                setCommandLineArgs();
                accept(rootNode, visitor);
            }catch(Exception e){
                throw new SSCLException(e.getMessage(), e);
            }
        }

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

        private void setCommandLineArgs() throws SSCLException{
            if(memoryMap.get(encodedStrings[4]) != null){
                visitor.setHost((String) memoryMap.get(encodedStrings[4]));
            }
            if(memoryMap.get(encodedStrings[14]) != null){
                visitor.setUsername((String) memoryMap.get(encodedStrings[14]));
            }
            if(memoryMap.get(encodedStrings[12]) != null){
                visitor.setPassword((String) memoryMap.get(encodedStrings[12]));
            }
            if(memoryMap.get(encodedStrings[19]) != null){
                visitor.setStrictMode(
                        Boolean.valueOf((String) memoryMap.get(encodedStrings[19])).booleanValue());
            }
            if(memoryMap.get(encodedStrings[11]) != null) {
                visitor.setDebug(
                        Boolean.valueOf((String) memoryMap.get(encodedStrings[11])).booleanValue());
            }
            if(memoryMap.get(encodedStrings[10]) != null) {
                visitor.setPrivateKeyPath((String) memoryMap.get(encodedStrings[10]));
            }
            if(memoryMap.get(encodedStrings[8]) != null) {
                visitor.setTimeout(Integer.parseInt((String) memoryMap.get(encodedStrings[8])));
            }
            if(memoryMap.get(encodedStrings[7]) == null) return;
            visitor.setPort(Integer.parseInt((String) memoryMap.get(encodedStrings[7])));
        }

        private void init() {
            commandLineParamsMap.put(encodedStrings[20], encodedStrings[1]);
            commandLineParamsMap.put(encodedStrings[13], encodedStrings[4]);
            commandLineParamsMap.put(encodedStrings[15], encodedStrings[7]);
            commandLineParamsMap.put(encodedStrings[5], encodedStrings[14]);
            commandLineParamsMap.put(encodedStrings[17], encodedStrings[12]);
            commandLineParamsMap.put(encodedStrings[18], encodedStrings[19]);
            commandLineParamsMap.put(encodedStrings[16], encodedStrings[10]);
            commandLineParamsMap.put(encodedStrings[9], encodedStrings[11]);
            commandLineParamsMap.put(encodedStrings[6], encodedStrings[8]);
        }


	/**
	 * This method is the main entry point into this program.  This method
	 * will pass all the arguments to the constructor of this class.
	 */
	public static void main(String[] args) {
            if (args.length < 1) {
                displayUsage();
                return;
            }
            try {
                new SSCL(args);
            } catch (ApplicationException ex) {
                System.out.println(ex.getMessage());
            }
	}
        
        private static void displayUsage() {
            System.out.println(encodedStrings[32]);
            System.out.println("");
            System.out.println(encodedStrings[26]);
            System.out.println(encodedStrings[30]);
            System.out.println(encodedStrings[36]);
            System.out.println("");
            System.out.println(encodedStrings[22]);
            System.out.println("");
            System.out.println(encodedStrings[25]);
            System.out.println("");
            System.out.println(encodedStrings[28]);
            System.out.println("");
            System.out.println(encodedStrings[24]);
            System.out.println("");
            System.out.println(encodedStrings[34]);
            System.out.println("");
            System.out.println(encodedStrings[33]);
            System.out.println("");
            System.out.println(encodedStrings[29]);
            System.out.println("");
            System.out.println(encodedStrings[35]);
            System.out.println("");
            System.out.println(encodedStrings[31]);
            System.out.println("");
            System.out.println(encodedStrings[23]);
            System.out.println("");
            System.out.println(encodedStrings[21]);
            System.out.println(encodedStrings[27]);
            System.out.println("");
        }

        // Strings are stored XOR-encoded and decoded once when the class is loaded
        private static final String[] encodedStrings;

        static {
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
            encodedStrings = encoded;
        }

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
            return new String(chars).intern();
        }
}
