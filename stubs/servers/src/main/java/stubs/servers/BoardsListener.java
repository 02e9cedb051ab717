package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Stand-in starter: runs the boards stand-in beside the relay, on port http.proxyPort, serving the folder boards.dir.
 */
public class BoardsListener implements ServletContextListener {

	private HttpServer server;

	@Override
	public void contextInitialized(final ServletContextEvent sce) {
		try {
			server = BoardServer.start(Integer.getInteger("http.proxyPort"), new File(System.getProperty("boards.dir")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void contextDestroyed(final ServletContextEvent sce) {
		server.stop(0);
	}

}
