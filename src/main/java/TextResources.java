/**
 * Holds the app's fixed text as static tables, most of them rows of strings, plus a static
 * language byte that starts at 0. The rows differ in length: some hold five strings, some hold
 * one, and many strings are empty. No method in this class reads the tables, so everything is read
 * from outside through the public static fields. The final modifier fixes only each array
 * reference, so the strings inside the rows can still be replaced. ContactsTest matches the sent
 * SMS against loveTips character for character, so a tip's text here is exactly what gets sent.
 */
public final class TextResources {
    /**
     * Unlike the other tables, this field is not final, so the whole array can be swapped at run
     * time. Each of its rows holds a single string.
     */
    public static String[][] promptLabels = {
        {"ВВЕДИТЕ НОМЕР"},
        {"КОНТАКТЫ"},
    };

    /**
     * Rows 0, 2 and 3 hold five empty strings and every other row holds one string. Only column 0
     * exists in the one-string rows, so reading any other column there throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[][] statusMessages = {
    	{"", "", "", "", ""},
        {"держи \"5\" чтобы выйти"},
    	{"", "", "", "", ""},
    	{"", "", "", "", ""},
    	{"ЗАГРУЗКА"},
    	{"ОТСЫЛКА"},
    	{"ОШИБКА СМС"},
    	{"смс отправлено"},
    	{"ПУСТЫЕ КОНТАКТЫ"}
    };

    /**
     * Most rows hold five strings, but rows 2 and 3 hold one. Several five-string rows contain
     * empty entries, which GlyphFont.textWidth measures as 0 and drawText draws as nothing.
     */
    public static final String[][] menuLabels ={
    	{"КОЛЛЕКЦИЯ", "LEER COLECCI\ufffdN", "KOLLEKTION LESEN", "LEGGI LA ", "LIRE COLLECTION "},
        {"ИНСТРУКЦИИ", "INSTRUCCIONES", "", "ISTRUZIONI", "AIDE"},
        {"ИНФО"},
        {""},
        {"НАЗВАНИЕ КОЛЛЕКЦИИ", "NOMBRE DE COLECCI\ufffdN", "ANSAMMLUNG NAME", "NOME DELLA'COLLEZIONE", "NOM DE "},
        {"CONTACTS", "CONTACTOS", "KONTAKTE", "CONTACTS", "CONTACTS"},
        {"ПОЛУЧАТЕЛЬ", "DESTINATARIO", "EMPF\ufffdNGER", "DESTINATARIO", "RECIPIENT"}, 
        {"НОМЕР ТЕЛЕФОНА", "N\ufffdMERO DE TEL\ufffdFONO", "", "NUMERO DI TELEFONO", "NUM\ufffdRO DE T\ufffd\ufffd"},
        {"ПОДПИСАТЬ", "FIRMA", "UNTERSCHREIBE", "FIRMA", "SIGNE"},
        {"ОШИБКА", "ERROR", "ERROR", "ERROR", "ERROR"},
        {"НЕТ ОШИБКИ", "NO ERROR", "NO ERROR", "NO ERROR", "NO ERROR"},
        {"ПОДСКАЗКИ", "CONSEJO DE AMOR", "LOVE TIPP", "CONSIGLIO D'AMORE", "LE\ufffdON DE "}
    };
    
    /**
     * Every row holds five strings except the last, which holds two. GlyphFont.wrap breaks text
     * only at ' ', so the tabs in the second string of row 9 are never break points. Unless the
     * font has a glyph for a tab, GlyphFont gives each one the width of a space.
     */
    public static final String[][] hints = {
        {"Выберите одну опцию", "Selecciona una opci\ufffdn", "W\ufffdhle eine Option", "Selezione un'opzione", "S\ufffdlectionne une option"},
        {"Выбери одну подсказку", "Elige un consejo de amor", "W\ufffdhle einen Love Tipp", "Scegli un consiglio d'amore", "Choisis une le\ufffdon de s\ufffdduction" },
        {"Кликни по конверту чтобы отправить подсказку", "Pulsa en el sobre para enviar el consejo de amor", "Klicke den Briefumschlag an um einen Love Tipp zu versenden", "Clicca sulla busta per inviare dei consigli d'amore", "Clique sur l'enveloppe pour envoyer une le\ufffdon"},
        {"Подписать подсказку", "Firma el consejo de amor", "Signiere den Love Tipp", "Firma il consiglio da inviare", "Signe une le\ufffdon"},
        {"Выбрать язык или вернуться назад", "Elige tu idioma o pulsa atr\ufffds para volver", "W\ufffdhle die Sprache oder klicke zur\ufffdck", "Scegli la lingua o torna indietro", "Choisis ta langue ou appuie derri\ufffdre pour retourner"},
        {"Выбрать получателя",  "Elige un destinatario", "W\ufffdhle einen Empf\ufffdnger", "Scegli il destinatario", "Choisis un destinataire"},
        {"Вставить номер телефона", "Introduce el n\ufffdmero de tel\ufffdfono", "Gebe eine Telefonnummer ein", "Inserisci il numero di telefono", "Introduis le num\ufffdro de t\ufffdl\ufffdphone"},
        {"Выбрать контакт", "Selecciona un contacto", "W\ufffdhle einen Kontakt", "Scegli il contatto", "S\ufffdlectionne un contact"},
        {"Вернуться в предыдущее меню", "Pulsa atr\ufffds para volver", "Auf zur\ufffdck klicken, um zur\ufffdck zu gehen", "Scegli indietro per andare alla schermata precedente", ""},
        {"Подсказки влюбленным - эксклюзивное приложение, с которым ты получаешь огромную коллекцию советов влюбленным возможность посылать их своим друзьям. Выбери одну опцию",
        "Z Love Tips es una aplicaci\ufffdn con la que podr\ufffds tener una colecci\ufffdn de consejos de amor en tu m\ufffdvil y enviar consejos a tus amigas.     \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t Selecciona una opci\ufffdn",
        "", "", ""},
        {"Ты можешь получать стихотворения, шутки и многое другое с помощью Z Коллекций. Пошли подарок своим друзьям!",
         "Recuerda que con ZCollections podr\ufffds conseguir fant\ufffdsticas colecciones de poemas, chistes, bromas... \ufffdTodo por 0'20 y s\ufffdlo por pertenecer al club Example Studio!"}
    };

    /**
     * Holds two rows of seven strings each, so any index past 1 on the outer array throws.
     */
    public static final String[][] appInfo = {
        {"Подсказки Влюбленным", "версия 1.0", "2006", "Example Studio", "Все права", "защищены", "www.studio.example"},
        {"Z Love Tips", "version 1.0", "2006", "Example Studio", "Todos los derechos", "reservados", "www.studio.example"},
    };

	/**
	 * Holds five entries, the last three empty; the trailing comma after them adds no element in
	 * Java.
	 */
	public static final String[] appDescription = {
		"Коллекция Подсказки Влюбленным - коллекция коротких советов, которые могут быть просмотренны и посланы с помощью смс на любой телефонный номер. Используй джойстик для выбора опций и щелкни по конверту, чтобы послать любовную подсказку, вставив номер телефона.",
		"ZCollection Love Tips es una colecci\ufffdn de consejos de amor cortos que pueden ser visualizados o enviados v\ufffda sms a cualquier n\ufffdmero de tel\ufffdfono. Usa las flechas para elegir opciones y pulsa sobre el sobre para enviar consejos de amor metiendo el n\ufffdmero de destinatario o eligiendo un contacto de tu agenda.",
		"", "", "",
	};

    /**
     * Holds twenty-five tips, which AppDriver.openTip numbers 1 to 25; ContactsTest expects
     * opening tip n to send loveTips[n - 1] followed by a newline and the signature. The + joins
     * the literals with nothing between them, so a space has to sit inside a literal wherever two
     * words must stay apart. Otherwise wrap, which splits only at ' ', treats the joined words as
     * one.
     */
    public static final String[] loveTips = {
        "Обмен взглядами:"+
        "если ты увидишь,"+
        "что кто-то на тебя смотрит,"+
        " посмотри на него с мыслью \"Я знаю,"+
        "ты смотришь на меня\" и улыбнись."+
        "Это произведет на него впечатление",
        "Говори, не стесняйся: это самое главное"+
        " правило для делающего первый шаг. Но не следует"+
        " болтать только  о себе",
        "Чувство юмора: Заставь его смеяться."+
        " Чувство юмора всегда привлекает. Не стесняся"+
        " смеяться и над собой тоже",
        "Уверенность в себе: Будь уверена в"+
        " себе, будто весь мир принадлежит только тебе.",
        "Самоконтроль: Держи свой разум"+
        " холодным, даже если все остальное горит!",
        "Сделай ему предложение от которого он не окажется:"+
        " делай небольшие уступки и предложения так,"+
        " чтобы он не мог сказать \"нет\"",
        "Тайна: держи свои трюки в тайне."+
        " Он не должен знать, что за игру ты ведешь.",
        "Неизвестность: не стоит выкладывать свои карты,"+
        " пускай он гадает, что ты еще можешь ему показать.",
        "Дели свое время: старайся держать его"+
        " заинтересованным к тебе все время, но иногда дари"+
        " ему все свое внимание.",
        "Будь непредсказуема: никто не должен догадываться,"+
        " что ты собираешься сделать, и не надо быть милой"+
        " все время. Ты должна постоянно меняться",
        "Загадка: в каждой девушке должна быть загадка,"+
        " но не стоит становиться слишком таинственной и непостижимой."+
        " Любого человека привлекает то, чего он не знает на 100%",
        "Играй в охлаждение: когда ты почувствуешь,"+
        " что он серьезно заинтересован в тебе, притворись, что ты охладела к нему",
        "Никогда не звони ему:будь непреклонна."+
        "Если он чего-то желает,он должен потрудиться."+
        " Никогда не звони ему,но дай ему знать,что он должен звонить тебе",
        "Терпение: будь терпелива и жди правильного момента."+
        " Если будешь спешить, ты можешь потерять все.",
        "Настойчивость: не теряй ни единой возможности."+
        " Каждый раз,  пытаясь его соблазнить, ты на один шаг приближаешься"+
        "  к любви.",
        "Будь проще:начинай разговор с простого,в чем ты уверена."+
        "А когда вы уже начнете хорошо друг друга понимать, можно начинать"+
        " общаться на более глубокие темы",
        "Не теряй время: в любое время и в любом месте оттачивай свои навыки соблазнения.",
        "Смелость: будь храброй. Если ты о чем то подумала - сделай это. Лучше извиниться потом, чем просить разрешения в начале",
        "Разрыв:когда ничего не срабатывает, ты должна знать,когда уйти."+
        "Приложи все свои усилия для соблазнения другого молодого человека."+
        "И будь уверена,что в этот раз тебя настигнет удача",
        "Ищи его слабости: у каждого есть слабости."+
        "Найди их и используй. Большинству людей нужно лишь признание и любовь.",
        "Сюрприз:будь внимательна и тактична к нему."+
        "Удиви его своей неожиданной добротой и кротостью.",
        "Будь скромной:не говори лишь о своих талантах и достижениях,"+
        " пусть он также расскажет и о своих.",
        "Романтика: Будь романтичной... но не романтичной дурой.",
        "Ревность: давай ему повод ревновать, но не заходи слишком далеко,"+
        " это слишком опасно для отношений.",
        "Его мама: не пытайся заменить ему мать."+
        " У него уже есть одна."
    };

    /**
     * A static byte shared by the whole app; resetLanguage writes it back to 0.
     */
    public static byte language = 0;

    /**
     * Returns true on every call, so it can stand inside a boolean expression; the result reports
     * no outcome.
     */
    public static boolean resetLanguage() {
        language = 0;
        return true;
    }

}
