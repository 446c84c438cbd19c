/*
 * Opens a password-authenticated SSH session to a testbed host, then serves local port forwards
 * and SFTP transfers over it. connect must succeed before addForwardedPort, downloadFile,
 * uploadData or disconnect are called, because each of them uses the session field that connect
 * sets. Credentials come from the workspace's .login and .pwd files. The password is decrypted
 * with a secret key kept in a JCEKS key store in the same folder, and a login dialog asks for the
 * credentials when they cannot be read. After a successful connect, the login and the encrypted
 * password are written back so a later connect can skip the dialog.
 */
package lorvivik.testbed.seer;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * SSH connection to the testbed with local port forwarding and SFTP transfers.
 */
public class SshConnection extends JSch {
	
	private static Logger log=Logger.getLogger(SshConnection.class.getCanonicalName());
	/** The password of the workspace key store, from the system property lorvivik.ssh.keystore.password. */
	private static final String KEYSTORE_PASSWORD=System.getProperty("lorvivik.ssh.keystore.password","testbedPWD");
	/** The password of its key entry, from the system property lorvivik.ssh.key.password. */
	private static final String KEY_PASSWORD=System.getProperty("lorvivik.ssh.key.password","testbedKeyPWD");

	/**
	 * Set by connect and null until then, so isConnected returns false before the first connect.
	 */
	Session session;
	/**
	 * Maps a remote "host:port" string to the local port forwarded to it; addForwardedPort adds
	 * entries and getLocalPortFor reads them.
	 */
	Map<String,Integer> portMap;
	
	public SshConnection() throws JSchException {		
		// use the user's known hosts file to verify the server's host key
		setKnownHosts(System.getProperty("user.home")+"/.ssh/known_hosts");		
		portMap=new HashMap<String, Integer>();
	}
	
	public boolean isConnected() {
		if (session!=null && session.isConnected())
			return true;
		return false;
	}	
	
	public void disconnect() {
		session.disconnect();
	}
	
	/**
	 * Builds the key the same way addForwardedPort does, e.g. host "db" and port 5432 give
	 * "db:5432", and returns -1 when no forward was recorded for that pair.
	 */
	public int getLocalPortFor(String host,int rport) {
		Integer ret = portMap.get(String.format("%s:%d", host,rport));
		if (ret!=null)
			return ret;
		return -1;
	}
	
	public int addForwardedPort(String rhost,int rport) throws JSchException {
		String remote = String.format("%s:%d", rhost,rport);
		// JSch lists existing forwards as strings that end in the remote host:port, so an earlier
		// forward to the same target is found by suffix and its local port, taken from portMap, is
		// released before the new one is made.
		for (String portf: session.getPortForwardingL()) {
			if (portf.endsWith(remote)) {
				session.delPortForwardingL(portMap.get(remote));
				break;
			}
		}
		log.fine("adding forwarded port "+remote);
		// Local port 0 lets the system pick a free port; the port JSch actually bound is what gets
		// returned and recorded.
		int newport = session.setPortForwardingL(0, rhost, rport);
		portMap.put(remote, newport);
		return newport;
	}
	
	/**
	 * Reads the whole remote file into memory over a new SFTP channel and returns its bytes, or
	 * logs and returns null when opening, connecting or reading fails.
	 */
	public byte[] downloadFile(String remotename) {
		try {
			ChannelSftp ftpChannel = (ChannelSftp) session.openChannel("sftp");
			ftpChannel.connect();
			
			ByteArrayOutputStream data=new ByteArrayOutputStream();
			
			ftpChannel.get(remotename,data);
			
			ftpChannel.disconnect();
			return data.toByteArray();
		} catch (Exception jse) {
			log.severe("Error downloading "+remotename+": "+jse);
			return null;
		}
	}
	
	/**
	 * Sends each local file into dstPath over one SFTP channel; a failure is logged rather than
	 * thrown, and it stops the files after it from being sent.
	 */
	public void uploadData(String dstPath,File... files) {
		try {
			ChannelSftp ftpChannel = (ChannelSftp) session.openChannel("sftp");
			ftpChannel.connect();
			
			for (File f:files)
				ftpChannel.put(f.getAbsolutePath(),dstPath);
			
			ftpChannel.disconnect();
		} catch (Exception jse) {
			log.severe("Error uploading data to "+dstPath+": "+jse);
		}
	}
	
	/**
	 * Gathers credentials, opens the session and, only once the session is connected, saves the
	 * credentials for reuse.
	 */
	public void connect(String user,String host,int port) throws JSchException {
		
		IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
		String loginPath = root.getLocation()+"/.login";
		String pwdPath = root.getLocation()+"/.pwd";
		File loginFile = new File(loginPath);
		File pwdFile = new File(pwdPath);
		String login = null;
		String password = null;
		
		//Encryption
		//Create store to store secret key
		File keyStoreFile=new File(root.getLocation() + "/.keyStore");
		SecretKey key = null;
		// Stays false when a new key store is generated, because a freshly made key cannot match a
		// .pwd file written earlier, so stored credentials are then ignored and the dialog is
		// used.
		boolean hadKeyStore = false;
		
		try {
			if (!keyStoreFile.exists()) {
				//generate new key
				key = Encryption.generateKey();
				
				KeyStore keyStore = KeyStore.getInstance("jceks");
				// Loading with a null stream initialises an empty key store, which must happen
				// before any entry can be set.
				keyStore.load(null, null);
			
				keyStore.setKeyEntry("testbed",key,
						KEY_PASSWORD.toCharArray(),null);
			
				FileOutputStream out = new FileOutputStream(keyStoreFile);
				keyStore.store(out, KEYSTORE_PASSWORD.toCharArray());
				out.close();
			} else {
				hadKeyStore = true;
				// Loading KeyStore
				FileInputStream fis = new FileInputStream(root.getLocation() + "/.keyStore");
				KeyStore ks = KeyStore.getInstance("jceks");
				ks.load(fis, KEYSTORE_PASSWORD.toCharArray());
				fis.close();
				key = (SecretKey) ks.getKey("testbed", KEY_PASSWORD.toCharArray());
			}
		} catch (Exception e) {
			// A key store failure is only printed, which leaves key null, and connect carries on
			// with that null key.
			e.printStackTrace();
		}
		
		// Get login and password from file
		if (loginFile.exists() && pwdFile.exists() && hadKeyStore) {
			try {
				
				FileInputStream fis = new FileInputStream(pwdFile);
				
				int size = fis.available();
				byte[] read = new byte[size];
				
				fis.read(read);
				
				password = new String(Encryption.decrypt(read, key));
				fis.close();
				
				BufferedReader reader = new BufferedReader(new FileReader(loginPath));
				login = reader.readLine();	
				reader.close();
			} catch (IOException e) {
				// do nothing just prompt by default
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}
		
		// Reached when the stored credentials are absent, unreadable or could not be decrypted,
		// since login or password then stays null.
		if (login==null || password==null) {
			// unsuccessful to read from file; use default prompt, on the UI thread since
			// connect runs in jobs
			final String[] entered = new String[2];
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					LoginDialog dialog = new LoginDialog(shell, null, user,"Login to testbed");
					dialog.open();
					entered[0]=dialog.getUsername();
					entered[1]=dialog.getPassword();
				}
			});
			login=entered[0];
			password=entered[1];
		}
		
		
		// Uses the login from the file or the dialog, not the user argument, which is only passed
		// to the dialog.
		session=getSession(login,host,port);				
		session.setPassword(password);		
		
		Hashtable<String, String> config = new Hashtable<String, String>();
		// Offers zlib compression in both directions, preferring the OpenSSH delayed variant, with
		// none as the fallback; level 9 is the strongest setting.
		config.put("compression.s2c", "zlib@openssh.com,zlib,none");
		config.put("compression.c2s", "zlib@openssh.com,zlib,none");
		config.put("compression_level", "9");
		session.setConfig(config);
		
		// Throws JSchException when the login fails, e.g. on a wrong password, which skips the
		// saving below, so rejected credentials are never written.
		session.connect();
		
		try {
			// Saving happens only after the server has accepted the credentials, and it overwrites
			// any earlier .pwd and .login.
			byte[] secret = Encryption.encrypt(password, key);
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(pwdFile));
			dos.write(secret);
			dos.close();
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(loginFile));
			writer.write(login);
			writer.close();
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
