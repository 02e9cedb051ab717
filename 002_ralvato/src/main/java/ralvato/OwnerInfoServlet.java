package ralvato;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 管理者かどうかと鯖の設定を返すサーブレット.
 * 
 * /ownerinfo ?utn=
 */
public class OwnerInfoServlet extends BaseServlet {

	/** the serialVersionUID. */
	private static final long serialVersionUID = 1L;

	@Override
	protected void doAction(final HttpServletRequest req, final HttpServletResponse res) throws Exception {
		// The owner flag goes out as the text "true" or "false" in the "sage" header. It is set
		// before the body is written, because headers cannot change once the response is
		// committed.
		res.setHeader("sage", Boolean.toString(isOwner(req.getParameter("utn"))));
		res.setContentType("text/plain;charset=Windows-31j");
		final PrintWriter out = res.getWriter();
		try {
			out.print(getSettingInfo());
		} finally {
			out.close();
		}
	}

}
