/*
 * Serves a thread's messages from list position from onward as one ms932-encoded byte stream. A
 * bean chosen for the url merges cached and newly fetched data and parses it into messages, whose
 * lines are concatenated. With no bean for the url it logs a warning and answers 404.
 */
package ralvato.nora;

import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ralvato.BaseServlet;

@SuppressWarnings("serial")
public class NoraDatServlet extends BaseServlet {

	private static Log log = LogFactory.getLog(NoraDatServlet.class);

	@Override
	protected void doAction(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String path = getServletContext().getRealPath("/");
		String url = req.getParameter("url");
		String imgpath = req.getParameter("imgpath");
		// A missing or non-numeric from throws NumberFormatException, and a value at or past the
		// list size gives an empty body.
		int from = Integer.parseInt(req.getParameter("from"));
		NoraDatBean bean = NoraDatBean.newInstance(url);
		if (bean != null) {
			byte[] dat = bean.getDatFile(url,path);
			StringBuilder sb = new StringBuilder();
			List<BBSMessage> list = bean.getMessages(dat, imgpath);
			for (int i = from; i < list.size(); i++) {
				BBSMessage msg = list.get(i);
				String line = msg.getMsgLine();
				sb.append(line);
			}
			res.setContentType("application/octet-stream");
			OutputStream os = res.getOutputStream();
			try {
				os.write(sb.toString().getBytes("ms932"));
			} finally {
				os.close();
			}
		} else {
			log.warn("bean not found.");
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
