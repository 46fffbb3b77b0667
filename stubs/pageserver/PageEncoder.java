/*
 * Stand-in for the page server's page compiler: turns a readable page file into the binary page
 * layout that jp.co.cylano.utils.ParseXml reads (TCP form). Written from ParseXml's reading code.
 *
 * A page file holds one element a line: a type name, then key=value pairs; a value with spaces is
 * quoted ("..", \" and \\ inside). Keys left out are 0 or empty. "#" starts a comment line. The
 * first element is the Page header. Nested parts follow their owner in order: Option and
 * OptionValue after their Select, MenuOption/MenuOptionValue after their Menu, Item after its
 * FileBrowse, CompareGroup after its Compare and CompareValue/CompareOption after their group,
 * Tr/Td/TdEnd after their Table, Cell/CellEnd after their Grid, and a Subxml's
 * elements after it up to the next Subxml or the end of the page.
 * Byte fields are numbers (-128..255); other fields are text. "${params}", "${path}" and
 * "${param.NAME}" in a value are filled from the request the page answers.
 */
package pageserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageEncoder {

    /**
     * Tag byte, then the fields in ParseXml's reading order, as key:kind[:default]: B byte, S text
     * ended by CR LF, E the 03 0D 0A end, N a bare CR LF, C text written only when the element's name
     * starts with the default (as ParseXml reads it).
     */
    static final Map<String, Object[]> ELEMENTS = new LinkedHashMap<>();

    static {
        def("Page", -1, "cache:S skip:B:1 bitmap:B:1 url:S fg:S bg:S window:B width:B height:B script:S version:S");
        def("Text", 1, "mode:B size:B x:B y:B fg:S bg:S value:S name:S width:B adjustX:B adjustY:B disable:B visible:B"
                + " id:S position:B fontSize:B border:B bold:B borderColor:S height:B temp:S");
        def("Button", 2, "mode:B size:B x:B y:B fg:S bg:S value:S key:S type:B url:S width:B adjustX:B adjustY:B disable:B"
                + " visible:B height:B id:S script:S position:B fontSize:B border:B bold:B borderColor:S focus:B temp:S");
        def("Input", 3, "mode:B size:B x:B y:B fg:S bg:S endy:B format:B tip:B tipx:B tipy:B bar:B type:B property1:B"
                + " property2:B property3:B len1:B len2:B len3:B barcode:S param:S min:S max:S exclude:S default:S"
                + " goodhint:S badhint:S submit:B inputGroup:S inputFilter:S inputFocus:B text:S width:B adjustX:B"
                + " adjustY:B fmt:S disable:B visible:B height:B id:S script:S position:B fontSize:B border:B bold:B"
                + " borderColor:S temp:B tempArray:S");
        def("Splash", 4, "time:B url:S id:S extra:S");
        def("Select", 5, "mode:B size:B starty:B endy:B numberLow:B pageSize:B type:B fg:S bg:S default:S url:S member:B"
                + " numberHigh:B width:B height:B adjustx:B adjusty:B x:B id:S script:S font:B focus:B end:N");
        def("Hint", 6, "method:B time:B delay:B count:B name:S id:S extra:S");
        def("Print", 7, "maintype:B secondtype:B page:B target:S value:S url:S id:S extraByte:B extra:S");
        def("Setting", 8, "name:S value:S validdate:S extra:C:COMM_HYS");
        def("Message", 9, "value:S fg:S bg:S extra:B");
        def("File", 11, "type:B cache:B validdate:S encode:B param2:B param3:S param4:S fileName:S fileSrc:S id:S");
        def("Img", 12, "x:B y:B endX:B endY:B type:B extra1:B extra2:B default:S url:S name:S id:S");
        def("Option", 14, "x:B y:B fg:S bg:S key:S url:S value:S member:B adjustx:B id:S end:E");
        def("OptionValue", 15, "x:B fg:S bg:S value:S end:E");
        def("Compare", 17, "related:B split:S start1:B start2:B start3:B total1:B total2:B total3:B showDefault:B url:S"
                + " endXml:S");
        def("CompareGroup", 18, "operation:B returnValue:B");
        def("CompareOption", 19, "option:B forward:B subXml:S end:E");
        def("Subxml", 20, "bitmap:B result:B dialog:B width:B height:B name:S fg:S bg:S id:S end:E");
        def("CompareValue", 21, "dataName:B value:S end:E");
        def("Dataset", 26, "split:S name:S value:S id:S extraByte:B extra:S");
        def("Menu", 27, "mode:B size:B starty:B endy:B numberLow:B pageSize:B type:B fg:S bg:S default:S url:S member:B"
                + " numberHigh:B height:B adjustx:B adjusty:B end:E");
        def("MenuOption", 28, "x:B y:B fg:S bg:S key:S url:S value:S member:B adjustx:B end:E");
        def("DataOperator", 28, "mode:B sep:S master:S keycolm:S keydata:S outputcolm:S name:S action:S extra1:B extra2:B"
                + " extra3:S extra4:S");
        def("MenuOptionValue", 29, "x:B fg:S bg:S value:S end:E");
        def("FileBrowse", 30, "x:B y:B hight:B width:B adjustx:B adjusty:B style:B location:B size:B fg:S bg:S title:S"
                + " url:S end:E");
        def("Item", 31, "x:B size:B type:B name:S url:S end:E");
        def("Anchor", 33, "x:B y:B width:B hight:B type:B mode:B alpha:B adjustx:B adjusty:B alt:S bordercolor:S fg:S bg:S"
                + " url:S end:E");
        def("Table", 34, "x:B y:B border:B adjustx:B adjusty:B width:B height:B borderColor:S extraByte:B extra:S");
        def("Tr", 35, "height:B bgcolor:S extraByte:B extra:S");
        def("Td", 36, "width:B bgcolor:S extraByte:B extra:S");
        def("TdEnd", 37, "");
        def("HyperLink", 38, "x:B y:B size:B type:B location:B adjustx:B adjusty:B url:S value:S extraByte:B extra:S");
        def("Grid", 39, "x:B y:B cellWidth:B cellHeight:B editable:B cols:B rows:B border:B width:B height:B adjustx:B"
                + " adjusty:B param:S borderColor:S bg:S fg:S size:B id:S position:B fontSize:B");
        def("Frame", 40, "x:B y:B border:B border_style:B gradient:B corner:B width:B height:B adjustx:B adjusty:B bg:S"
                + " fg:S title:S extraByte:B extra1:S extra2:S");
        def("Line", 41, "startx:B starty:B endx:B endy:B border:B border_style:B gradient:B adjustx:B adjusty:B bg:S fg:S"
                + " extraByte:B extra1:S extra2:S");
        def("Cell", 42, "startX:B startY:B endX:B endY:B cellWidth:B cellHeight:B editable:B bg:S fg:S value:S"
                + " properties:S id:S extraByte:B extra:S");
        def("CellEnd", 37, "");
    }

    private static void def(String name, int tag, String fields) {
        ELEMENTS.put(name, new Object[] {tag, fields.isEmpty() ? new String[0] : fields.split(" ")});
    }

    private final Charset charset;
    private final Map<String, String> request;

    /** request: the parameters of the request the page answers ("_path" holds its path) */
    public PageEncoder(Charset charset, Map<String, String> request) {
        this.charset = charset;
        this.request = request;
    }

    public byte[] encode(Path pageFile) throws IOException {
        return encode(new String(Files.readAllBytes(pageFile), "UTF-8"));
    }

    public byte[] encode(String page) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int lineNo = 0;
        for (String line : page.split("\r?\n")) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> tokens = tokens(line);
            Object[] element = ELEMENTS.get(tokens.get(0));
            if (element == null) {
                throw new IOException("line " + lineNo + ": unknown element " + tokens.get(0));
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (String token : tokens.subList(1, tokens.size())) {
                int eq = token.indexOf('=');
                if (eq < 0) {
                    throw new IOException("line " + lineNo + ": key=value expected: " + token);
                }
                values.put(token.substring(0, eq), fill(token.substring(eq + 1)));
            }
            String name = values.getOrDefault("name", "");
            int tag = (Integer) element[0];
            if (tag >= 0) {
                out.write(tag);
            }
            for (String field : (String[]) element[1]) {
                String[] spec = field.split(":");
                String key = spec[0];
                char kind = spec[1].charAt(0);
                String value = values.remove(key);
                if (kind == 'B') {
                    out.write(Integer.parseInt(value == null || value.isEmpty() ? (spec.length > 2 ? spec[2] : "0") : value));
                } else if (kind == 'S' || kind == 'C' && name.startsWith(spec[2])) {
                    out.write((value == null ? "" : value).getBytes(charset));
                    out.write(0x0D);
                    out.write(0x0A);
                } else if (kind == 'E') {
                    out.write(new byte[] {0x03, 0x0D, 0x0A});
                } else if (kind == 'N') {
                    out.write(new byte[] {0x0D, 0x0A});
                }
            }
            if (!values.isEmpty()) {
                throw new IOException("line " + lineNo + ": unknown keys " + values.keySet() + " for " + tokens.get(0));
            }
        }
        return out.toByteArray();
    }

    /** The value with ${params}, ${path} and ${param.NAME} filled from the request. */
    private String fill(String value) {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : request.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                params.append(params.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        value = value.replace("${params}", params.toString());
        value = value.replace("${path}", request.getOrDefault("_path", ""));
        int start;
        while ((start = value.indexOf("${param.")) >= 0 && value.indexOf('}', start) > 0) {
            int end = value.indexOf('}', start);
            value = value.substring(0, start) + request.getOrDefault(value.substring(start + 8, end), "")
                    + value.substring(end + 1);
        }
        return value;
    }

    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false, any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '\\' && i + 1 < line.length()) {
                current.append(line.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any || current.length() > 0) {
                    tokens.add(current.toString());
                }
                current.setLength(0);
                any = false;
            } else {
                current.append(c);
            }
        }
        if (any || current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
