/*
 * Holds the Russian display name and description, which ResourceBundle.getBundle finds through the
 * _ru suffix on the class name.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle_ru extends ListResourceBundle {
    static final Object[][] contents = {
        { "DISPLAY_NAME", "Артефакты приложения" },
        { "DESCRIPTION", "Включает страницы, бизнес-объекты, данные поиска, гибкие поля, политики безопасности данных и политики авторизации" }
    };

    /**
     * ListResourceBundle reads this array once to build its key lookup.
     */
    protected  Object[][] getContents() {
      return contents;
    }
}
