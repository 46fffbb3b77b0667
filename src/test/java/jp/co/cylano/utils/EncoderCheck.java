package jp.co.cylano.utils;

import java.nio.charset.Charset;
import java.nio.file.*;
import java.util.*;
import jp.co.cylano.entity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import pageserver.PageEncoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncoderCheck {
    @Test
    public void check() throws Exception {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get("stubs/pageserver/pages"))) {
            for (Path p : ds) {
                Map<String, String> req = new LinkedHashMap<>();
                req.put("_path", "x"); req.put("code", "A-1");
                byte[] b = new PageEncoder(Charset.forName("UTF-8"), req).encode(p);
                try {
                    PageEntity page = new ParseXml(b, "tcp", "utf-8", RuntimeEnvironment.getApplication()).getPageData();
                    StringBuilder sb = new StringBuilder(p.getFileName() + ": url=" + page.getUrl() + " bitmap=" + page.getBitmap() + " ->");
                    for (Components c : page.getComponentsList()) {
                        sb.append(' ').append(c.getClass().getSimpleName());
                        if (c instanceof TextEntity) sb.append("[" + ((TextEntity) c).getValue() + "]");
                        if (c instanceof SubxmlEntity) sb.append("{" + ((SubxmlEntity) c).getComponentsList().size() + "}");
                    }
                    System.out.println("CHECK " + sb);
                } catch (Throwable t) {
                    System.out.println("CHECK " + p.getFileName() + ": " + t);
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
