// Stand-in for the testbed's users host: an SSH server (Apache MINA SSHD) with password login, SFTP and local forwarding to the control-node stand-in.
package stubs.ssh;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.client.future.OpenFuture;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.threads.ThreadUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSessionFactory;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.forward.TcpipServerChannel;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * The users host: accepts one user with a password, serves SFTP in a home directory, and forwards
 * local ports; a forward to {@code control.<experiment>.<project>:18808} reaches the control-node
 * stand-in. Its host key is kept in a file and written to {@code ~/.ssh/known_hosts}.
 * <p>
 * Usage: {@code java stubs.ssh.UsersHost <port> <user> <password> <control port> <state dir>}
 * (state dir holds the host key and the SFTP home {@code home/}).
 */
public class UsersHost {

	/** The port the experiments' control nodes listen on. */
	static final int CONTROL_PORT = 18808;

	/**
	 * Starts the server.
	 *
	 * @param args port, user, password, control-node stand-in port, state directory
	 * @throws Exception if the server cannot start
	 */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		final String user = args[1];
		final String password = args[2];
		int controlPort = Integer.parseInt(args[3]);
		Path state = Paths.get(args[4]);
		SshServer sshd = create(port, user, password, controlPort, state);
		sshd.start();
		writeKnownHost(sshd, "localhost", port);
		System.out.println("Users host stand-in listening on port " + port);
		Thread.currentThread().join();
	}

	/**
	 * Configures the server.
	 *
	 * @param port the port, 0 for any free one
	 * @param user the accepted user
	 * @param password the user's password
	 * @param controlPort the control-node stand-in's port on this machine
	 * @param state directory for the host key and the SFTP home
	 * @return the server, not started
	 * @throws IOException if the directories cannot be made
	 */
	public static SshServer create(int port, final String user, final String password, final int controlPort,
			Path state) throws IOException {
		Path home = state.resolve("home");
		Files.createDirectories(home);
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setPort(port);
		sshd.setHost("localhost");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(state.resolve("hostkey.ser")));
		sshd.setPasswordAuthenticator((u, p, s) -> user.equals(u) && password.equals(p));
		sshd.setCompressionFactories(Arrays.asList(BuiltinCompressions.none, BuiltinCompressions.zlib,
				BuiltinCompressions.delayedZlib));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		List<org.apache.sshd.common.channel.ChannelFactory> channels = new ArrayList<org.apache.sshd.common.channel.ChannelFactory>();
		channels.add(ChannelSessionFactory.INSTANCE);
		channels.add(new ControlForwardFactory(controlPort));
		sshd.setChannelFactories(channels);
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(home));
		return sshd;
	}

	/**
	 * Replaces the known_hosts entry of this server (JSch form {@code [host]:port} for ports other
	 * than 22) with its current host key.
	 *
	 * @param sshd the started server
	 * @param host the host name clients use
	 * @param port the port clients use
	 * @throws Exception if the key or file cannot be read or written
	 */
	public static void writeKnownHost(SshServer sshd, String host, int port) throws Exception {
		String name = port == 22 ? host : "[" + host + "]:" + port;
		Path knownHosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
		Files.createDirectories(knownHosts.getParent());
		List<String> lines = new ArrayList<String>();
		if (Files.exists(knownHosts)) {
			for (String line : Files.readAllLines(knownHosts, StandardCharsets.UTF_8)) {
				if (!line.startsWith(name + " "))
					lines.add(line);
			}
		}
		for (KeyPair kp : sshd.getKeyPairProvider().loadKeys(null))
			lines.add(name + " " + PublicKeyEntry.toString(kp.getPublic()));
		Files.write(knownHosts, lines, StandardCharsets.UTF_8);
	}

	/**
	 * Makes direct-tcpip channels that send forwards to a control node to the stand-in.
	 */
	static class ControlForwardFactory extends TcpipServerChannel.TcpipFactory {
		/** The control-node stand-in's port. */
		private final int controlPort;

		/**
		 * Creates the factory.
		 *
		 * @param controlPort the control-node stand-in's port
		 */
		ControlForwardFactory(int controlPort) {
			super(TcpForwardingFilter.Type.Direct);
			this.controlPort = controlPort;
		}

		/**
		 * Creates a channel.
		 *
		 * @param session the SSH session
		 * @return the channel
		 */
		@Override
		public Channel createChannel(Session session) throws IOException {
			return new TcpipServerChannel(getType(), ThreadUtils.noClose(getExecutorService())) {
				@Override
				protected OpenFuture doInit(Buffer buffer) {
					String host = buffer.getString();
					int port = buffer.getInt();
					String originator = buffer.getString();
					int originatorPort = buffer.getInt();
					if (host.startsWith("control.") && port == CONTROL_PORT) {
						host = "localhost";
						port = controlPort;
					}
					Buffer target = new ByteArrayBuffer();
					target.putString(host);
					target.putInt(port);
					target.putString(originator);
					target.putInt(originatorPort);
					return super.doInit(target);
				}
			};
		}
	}
}
