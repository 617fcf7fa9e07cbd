/*
 * Looks up one string by name in an XML string file bundled as a Java resource, choosing the file
 * from the default locale's language. The file is opened and parsed on every call with no caching,
 * and a failure before a match leaves the caller's defaultValue as the result.
 */
package unnamed;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses SDK strings.xml and returns localized string for the given name.
 */
public class LocalizedStrings {
    private static final String TAG = LocalizedStrings.class.getSimpleName();

    /**
     * @param name         name of the string
     * @param defaultValue fall back default value
     * @return localized string if found or defaultValue
     */
    public static String getLocalizedString(final String name, final String defaultValue) {
        // getLocalizedString always passes false, so its lookups read sdk_strings.xml.
        return loadLocalizedString(name, defaultValue, false);
    }

    private static String loadLocalizedString(final String name,
                                              final String defaultValue, final boolean isShareString) {

        String value = defaultValue;
        String lang = Locale.getDefault().getLanguage();
        // Czech and Chinese need a region qualifier in the folder name: cs becomes cs-rCZ, and zh
        // becomes zh-rTW when the locale string contains Hant (for example zh_TW_#Hant) and zh-rCN
        // otherwise.
        if (lang.equals("cs")) {
            lang += "-rCZ";
        } else if (lang.equals("zh")) {
            if (Locale.getDefault().toString().contains("Hant")) {
                lang += "-rTW";
            } else {
                lang += "-rCN";
            }
        }

        String fileName = "/sdk_strings.xml";
        if (isShareString) {
            fileName = "/sdk_share_strings.xml";
        }
        // English maps to the unsuffixed values folder, while German, for example, gives
        // values-de/sdk_strings.xml.
        String filePath = "/com/zalrenex/maas360/android/dlpsdk/localization/values"
                + (lang.equals("en") ? "" : "-" + lang) + fileName;
        try {
            InputStream inputStream =
                    LocalizedStrings.class.getResourceAsStream(filePath);

            // A missing locale file falls back to the English file, and a missing English file
            // returns defaultValue without parsing.
            if (inputStream == null) {
                FileLogger.info(TAG, "SDK Stream not found for locale " + lang);
                // Load eng
                inputStream = LocalizedStrings.class.getResourceAsStream("/com/zalrenex/maas360/android" +
                        "/dlpsdk/localization/values" + fileName);

                if (inputStream == null) {
                    FileLogger.info(TAG, "Default SDK Stream not found");
                    return value;
                }
            }

            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            final DocumentBuilder docBuilder = docBuilderFactory
                    .newDocumentBuilder();
            final Document doc = docBuilder.parse(inputStream);
            doc.getDocumentElement().normalize();
            // The first string element whose name attribute matches wins, and later duplicates are
            // ignored.
            NodeList nodeList = doc.getElementsByTagName("string");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element resourceElement = (Element) node;
                    String resourceName = resourceElement.getAttribute("name");
                    if (resourceName.equals(name)) {
                        // Only the first child's text is taken, so a matching element with no
                        // child throws here and the default is kept.
                        value = resourceElement.getFirstChild()
                                .getTextContent();
                        break;
                    }
                }
            }
            inputStream.close();
        } catch (Exception ex) {
            FileLogger.error(TAG, ex, "Parsing exception");
        }
        return value;
    }
}
