package stubs.servers;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Stand-in host for tests: runs the relay webapp from its own web.xml in an embedded Jetty, with the stand-ins of
 * override-web.xml beside it and a fresh copy of the boards data in target/boards. The relay's classes come from the
 * caller's class path.
 */
public final class Relay {

	private Relay() {
	}

	/** Starts the relay; root is the repository's root, overrides are further descriptors. Returns its base URL. */
	public static String start(final String root, final String... overrides) throws Exception {
		final Path src = Paths.get(root, "stubs/servers/src/main/resources/boards");
		final Path data = Paths.get("target/boards");
		for (final Iterator<Path> it = Files.walk(src).iterator(); it.hasNext();) {
			final Path p = it.next();
			final Path t = data.resolve(src.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(t);
			} else {
				Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		final ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyPort", Integer.toString(s.getLocalPort()));
		s.close();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("boards.dir", data.toString());
		final Server server = new Server(0);
		final WebAppContext ctx = new WebAppContext(root + "/002_ralvato/src/main/webapp", "/");
		ctx.setParentLoaderPriority(true);
		ctx.addOverrideDescriptor(root + "/stubs/servers/override-web.xml");
		for (final String o : overrides) {
			ctx.addOverrideDescriptor(o);
		}
		server.setHandler(ctx);
		server.start();
		return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}
}
