/*
 * Holds the fixed strings that JSON view descriptions are matched against. The outer class lists
 * property names and a few property values, and each nested class groups the allowed values of one
 * setting. ViewUtils reads these keys with optString and switches on the nested value sets. Each
 * string must therefore match the JSON exactly and stay a compile-time constant so it can serve as
 * a case label. No state or behaviour lives here.
 */
package com.peltavio.internal.utils;

/**
 * Class representing the keys used to format UI elements in pds rendered by the primerTool.
 */

public class ViewKeys {

    /**
     * Most entries are property names, but some are values of other properties:
     * RETURN_KEY_TYPE_DONE and RETURN_KEY_TYPE_NEXT for returnKeyType, CIRCLE for cornerRadius,
     * and HORIZONTAL and VERTICAL for a gradient's style. Constant names and their strings often
     * differ (TEXT_SIZE is "size", AUTOFIT is "adjustsFontSizeToFitWidth"), so match JSON by the
     * string. In ViewUtils, a missing X, Y, WIDTH or HEIGHT defaults to "0". The returnKeyType
     * value is compared ignoring case, so "DONE" gives the done action, and anything else,
     * including an absent value, gives next.
     */
    public static final String
        X = "x",
        Y = "y",
        WIDTH = "width",
        HEIGHT = "height",
        Z_LAYER = "zLayer",
        ELEMENTS = "elements",
        TOOLBAR = "toolbar",
        TEXT = "text",
        TEXT_COLOR = "textColor",
        PLACEHOLDER = "placeholder",
        ALIGNMENT = "alignment",
        KEYBOARD_TYPE = "keyboardType",
        AUTOCORRECTION = "autocorrectionType",
        AUTOCAPITALIZATION = "autocapitalizationType",
        SECURE_TEXT = "secureTextEntry",
        RETURN_KEY_TYPE_DONE = "done",
        RETURN_KEY_TYPE_NEXT = "next",
        RETURN_KEY_TYPE_KEY = "returnKeyType",
        TEXT_PLACEHOLDER = "placeholderText",
        SUGGESTIONS_TOOLBAR = "suggestionsToolbar",
        ONCLICK = "onClick",
        TEXT_SIZE = "size",
        TYPE = "type",
        TITLE = "title",
        BODY = "body",
        PICKER_DATA = "pickerData",
        BUTTONS = "buttons",
        ACTION = "action",
        ANIMATIONS = "animations",
        ANIMATIONS_ERROR = "error",
        ANIMATIONS_TARGETS = "targets",
        ACCEPT_TEXT = "acceptText",
        CANCEL_TEXT = "cancelText",
        IS_REQUIRED = "isRequired",
        MAX_DATE = "maxDate",
        MIN_DATE = "minDate",
        CIRCLE = "circle",
        INHERITS_FROM = "inheritsFrom",
        INPUTS = "inputs",
        IMAGES = "images",
        SUGGESTIONS = "suggestions",
        TEXT_TYPE = "textType",
        PICKER_TYPE = "pickerType",
        ERROR_MESSAGE = "errorMessage",
        VALIDATION_PATTERN = "validationPattern",
        USER_PROPERTY_NAME = "userPropertyName",
        IMAGE = "image",
        RETURN_ACTION = "returnAction",
        BACK_ACTION = "backAction",
        IMAGE_TEMP = "tempImage",
        IMAGE_LEFT = "leftImage",
        IMAGE_RIGHT = "rightImage",
        IMAGE_BACKUP = "backupImage",
        CLEARS_ON_BEGIN_EDITING = "clearsOnBeginEditing",
        YES = "yes",
        MAX_SELECTION = "maximumSelection",
        MIN_SELECTION = "minimumSelection",
        CORNER_RADIUS = "cornerRadius",
        BACKGROUND_COLOR = "backgroundColor",
        BACKGROUND_GRADIENT = "backgroundGradient",
        BORDER_COLOR = "borderColor",
        BORDER_SIZE = "borderSize",
        TRIGGERS = "triggers",
        ALPHA = "alpha",
        PICKER = "picker",
        HORIZONTAL = "horizontal",
        VERTICAL = "vertical",
        COLORS = "colors",
        STYLE = "style",
        FONT = "font",
        LABELS = "labels",
        OPTIONAL = "isOptional",
        UNIQUE = "isUnique",
        REQUIRED = "required",
        INSETS = "insets",
        INSETS_CONTENT = "contentInsets",
        ANDROID_FONT = "androidFont",
        SELECTION_GROUPS = "selectionGroups",
        GROUPS = "groups",
        FONT_LINE_SPACING = "lineSpacing",
        FONT_LINE_HEIGHT_MULTIPLIER = "lineHeightMultiplier",
        SHAPES = "shapes",
        STATES = "states",
        STATE_NORMAL = "normal",
        STATE_PRESSED = "pressed",
        STATE_DISABLED = "disabled",
        PARAMS = "params",
        CASE = "case",
        WORDS = "words",
        AUTOFIT = "adjustsFontSizeToFitWidth",
        START_DATE = "startDate",
        STATUS_BAR_STYLE = "statusBarStyle",
        CONTENT_MODE = "contentMode",
        SHADOW = "shadow";

    /**
     * getGravityFromAlignment maps these to Gravity.LEFT, Gravity.RIGHT and Gravity.CENTER by
     * exact, case-sensitive match. Any other string yields 0, and a null alignment throws a
     * NullPointerException from the string switch.
     */
    public class AlignmentTypes {
        public static final String
            LEFT = "left",
            RIGHT = "right",
            CENTER = "center";
    }

    public class KeyboardTypes {
        public static final String
            PHONE = "phonePad",
            EMAIL = "emailAddress",
            NUMBER = "numberPad",
            URL = "URL";
    }

    public class PickerTypes {
        public static final String
            DATE = "date",
            COUNTRY = "countryCode",
            CUSTOM = "custom";
    }

    public class ButtonTypes {
        public static final String
            TOGGLE = "toggle",
            IMAGE_UPLOAD = "imageUpload";

    }

    /**
     * getRobotoTypeface matches each of these fourteen names to a system family and style. For
     * example, "Roboto-BoldItalic" gives sans-serif with BOLD_ITALIC, and
     * "RobotoCondensed-Regular" gives sans-serif-condensed with NORMAL. A name outside this set
     * returns null there, which sends getTypeface on to the bundled-font lookup in
     * getPrimerTypeface.
     */
    public class RobotoFonts {
        public static final String
            LIGHT = "Roboto-Light",
            LIGHT_ITALIC = "Roboto-LightItalic",
            THIN = "Roboto-Thin",
            THIN_ITALIC = "Roboto-ThinItalic",
            REGULAR = "Roboto-Regular",
            REGULAR_ITALIC = "Roboto-Italic",
            REGULAR_BOLD = "Roboto-Bold",
            REGULAR_BOLD_ITALIC = "Roboto-BoldItalic",
            CONDENSED = "RobotoCondensed-Regular",
            CONDENSED_ITALIC = "RobotoCondensed-Italic",
            CONDENSED_BOLD = "RobotoCondensed-Bold",
            CONDENSED_BOLD_ITALIC = "RobotoCondensed-BoldItalic",
            MEDIUM = "Roboto-Medium",
            MEDIUM_ITALIC = "Roboto-MediumItalic";
    }

    /**
     * LEFT and CENTER carry the same strings as in AlignmentTypes, so the value alone does not
     * show which set it belongs to.
     */
    public class ContentModeTypes {
        public static final String
            SCALE_FILL = "scaleFill",
            LEFT = "left",
            RIGHT = "right",
            TOP = "top",
            BOTTOM = "bottom",
            CENTER = "center";
    }

    public class PermissionButtonTypes {
        public static final String
            DESTRUCTIVE = "destructive",
            CANCEL = "cancel",
            OTHER = "other";
    }

    public static class TextTypes {
        public static final String
            PHONE_NUMBER = "phoneNumber",
            PHONE_NUMBER_VALIDATED = "phoneNumberValidated",
            PHONE_NUMBER_PIN = "phoneNumberPin";
    }

    public class ScaleTypes {
        public static final String
            ASPECT_FILL = "aspectFill",
            ASPECT_FIT = "aspectFit";
    }

    /**
     * DISABLED has the same string as STATE_DISABLED in the outer class.
     */
    public static class StatusBarStyles {
        public static final String
            DISABLED = "disabled",
            WHITE = "white",
            BLACK = "black";
    }
}
