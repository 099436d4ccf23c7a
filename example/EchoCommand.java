import com.gs.biz.BizApplication;
import com.gs.biz.BizCommand;
import com.gs.biz.BizResult;
import com.gs.biz.BizUtility;
import com.gs.biz.TextArgument;

/**
 * The README's example. As a command it echoes the "-text" property of its argument. Its main
 * starts a BizApplication from the configuration file named first; given a command name and a
 * parameter line as well, it submits them to the "proxy" module, prints the result and exits.
 */
public class EchoCommand extends BizCommand {

	public BizResult run() {
		return BizResult.create("echo: " + argument.getProperty("-text"));
	}

	public static void main(String[] args) throws Exception {
		new BizApplication(args[0]).run();
		if (args.length > 2) {
			System.out.println(BizUtility.submit("proxy", new TextArgument(args[1], args[2])));
			System.exit(0);
		}
	}
}
