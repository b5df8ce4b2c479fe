/*
 * Holds a fixed catalogue of 65 vocabulary topics as enum constants, each bundling a numeric
 * category, an English label, two French strings, two key strings and one title in each of 29
 * further languages. Each constant passes 35 positional arguments to the single constructor, which
 * copies them into private fields; getters then hand those values back unchanged. Only the
 * constructor writes the fields, so a constant's data is fixed once the class is initialised. A
 * static list of every constant in declaration order is built after all constants exist. There are
 * no setters, so lookups go through name(), valueOf, values() or that list.
 */
package app.vocab;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * As an enum, Topic gets name(), ordinal(), valueOf and values() from the language; name() and
 * valueOf use the Java identifiers below, not the englishName strings, and ordinal() is the
 * declaration position, so reordering constants changes ordinals and values() order.
 */
public enum Topic {
        /**
         * Declared first, so ordinal() is 0 and it heads values() and lookup; category 0,
         * singularKey "color" and key "colors", and both French strings are "Les couleurs";
         * argument 28 is the Norwegian text "farger".
         */
        Colors(0, "Colors", "Les couleurs", "color", "colors", "Los colores",
                "Les couleurs",
                "الألوان",
                "Warna",
                "Цвета",
                "Màu sắc",
                "die Farben",
                "Cores",
                "いろ",
                "색깔",
                "i colori",
                "Renkler",
                "Warna",
                "สี"
                , "Kolory"
                , "De kleuren"
                , "Färger"
                , "Culori"
                , "रंग"
                , "barvy"
                , "颜色"
                , "顏色"
                , "farger"
                , "Χρώματα"
                , "Farver"
                , "Värit"
                , "צבעים"
                , "রঙ"
                , "Кольори"
                , "Színek"
        ),
        /**
         * Ordinal 1, category 0; singularKey is "two" while key is "numbers", so singularKey is
         * not simply key with an "s" removed and neither can be derived from the other or from the
         * constant name.
         */
        Numbers(0, "Numbers", "Les chiffres", "two", "numbers",
                "Los números",
                "Les chiffres",
                "الأعداد",
                "Angka",
                "Номера",
                "Số",
                "die Zahlen",
                "Números",
                "すうじ",
                "숫자",
                "i numeri",
                "Sayılar",
                "Nombor",
                "ตัวเลข"
                , "Liczby"
                , "De cijfers"
                , "Nummer"
                , "Numere"
                , "संख्या"
                , "Čísla"
                , "数字"
                , "數字"
                , "tall"
                , "Αριθμοί"
                , "Numre"
                , "Numerot"
                , "מספרים"
                , "নম্বর"
                , "Числа"
                , "Számok"
        ),
        /**
         * Ordinal 2; singularKey and key are both "alphabet", which shows that nothing here
         * requires the two key strings to differ from each other.
         */
        Alphabet(0, "Alphabet", "L'alphabet", "alphabet", "alphabet",
                "El alfabeto",
                "L'alphabet",
                "الأبجدية",
                "Alfabet",
                "Алфавит",
                "Chữ cái",
                "das Alphabet",
                "Alfabeto",
                "アルファベット",
                "알파벳",
                "Alfabeto",
                "Alfabe",
                "Abjad",
                "ตัวอักษร"
                , "Alfabet"
                , "Het alfabet"
                , "Alfabet"
                , "Alfabet"
                , "वर्णमाला"
                , "Abeceda"
                , "字母"
                , "字母"
                , "Alfabet"
                , "Αλφάβητο"
                , "Alfabet"
                , "Aakkoset"
                , "אלף בית"
                , "বর্ণমালা"
                , "абетка"
                , "Ábécé"
        ),
        /**
         * Ordinal 3, category 0; singularKey "zebra", key "animals"; both French strings are "Les
         * animaux", and arguments 9 and 18 (Indonesian and Malay) carry different words.
         */
        Animals(0, "Animals", "Les animaux", "zebra", "animals",
                "Los animales",
                "Les animaux",
                "الحيوانات",
                "Binatang",
                "Животные",
                "Động vật",
                "die Tiere",
                "Animais",
                "どうぶつ",
                "동물",
                "Gli Animali",
                "Hayvanlar",
                "Haiwan",
                "สัตว์"
                , "Zwierzęta"
                , "De dieren"
                , "Djur"
                , "Animale"
                , "पशु"
                , "Zvířata"
                , "动物"
                , "動物"
                , "Dyr"
                , "Ζώα"
                , "Dyr"
                , "Eläimet"
                , "בעלי חיים"
                , "প্রানী"
                , "Тварини"
                , "Állatok"
        ),
        /**
         * Ordinal 4; key is the singular "fruit" although englishName is "Fruits", so code that
         * builds keys from englishName or name() would get the wrong value for this constant.
         */
        Fruits(0, "Fruits", "Les fruits", "watermelon",
                "fruit",
                "Las frutas",
                "Les fruits",
                "الفاكهة",
                "Buah-buahan",
                "Фрукты",
                "Trái cây",
                "die Früchte",
                "Frutas",
                "くだもの",
                "과일",
                "i frutti",
                "Meyveler",
                "Buah",
                "ผลไม้"
                , "Owoce"
                , "Het fruit"
                , "Frukter"
                , "Fructe"
                , "फल"
                , "Ovoce"
                , "水果"
                , "水果"
                , "frukt"
                , "Φρούτα"
                , "Frugt"
                , "Hedelmät"
                , "פירות"
                , "ফল"
                , "Фрукти"
                , "Gyümölcsök"
        ),
        /**
         * Ordinal 5, category 0; singularKey "triangle", key "shapes"; the Romanian slot (argument
         * 23) holds two words, "Forme geometrice", so translations are not single tokens.
         */
        Shapes(0, "Shapes", "Les formes", "triangle",
                "shapes",
                "Las formas",
                "Les formes",
                "الأشكال",
                "Bentuk",
                "Фигуры",
                "Hình dạng",
                "die Formen",
                "Formas",
                "かたち",
                "모형",
                "le forme",
                "Şekiller",
                "Bentuk",
                "รูปร่าง"
                , "Kształty"
                , "De vormen"
                , "Former"
                , "Forme geometrice"
                , "आकार"
                , "Tvary"
                , "形状"
                , "形狀"
                , "former"
                , "Σχήματα"
                , "Former"
                , "Muodot"
                , "צורות"
                , "আকার"
                , "Фігури"
                , "Formák"
        ),
        /**
         * Ordinal 6; singularKey "pizza", key "food"; Shops later uses the different singularKey
         * "pizzeria", so singularKey values must be matched whole rather than by prefix.
         */
        Food(0, "Food", "Les aliments", "pizza",
                "food",
                "La comida",
                "Les aliments",
                "الغذاء",
                "Makanan",
                "Еда",
                "Đồ ăn",
                "das Essen",
                "Comida",
                "たべもの",
                "음식",
                "il cibo",
                "Yemek",
                "Makanan",
                "อาหาร"
                , "Jedzenie"
                , "Het voedsel"
                , "Mat"
                , "Alimente"
                , "भोजन"
                , "Jídlo"
                , "食物"
                , "食物"
                , "matvarer"
                , "Φαγητό"
                , "Madvarer"
                , "Ruoka"
                , "אוכל"
                , "খাবার"
                , "Їжа"
                , "Élelmiszer"
        ),
        /**
         * Ordinal 7, category 0; singularKey "tea", key "drinks"; both French strings read "Les
         * boissons".
         */
        Drinks(0, "Drinks", "Les boissons", "tea",
                "drinks",
                "Las bebidas",
                "Les boissons",
                "المشروبات",
                "Minuman",
                "Напитки",
                "Đồ uống",
                "die Getränke",
                "Bebidas",
                "のみもの",
                "음료",
                "le bevande",
                "İçecekler",
                "Minuman",
                "เครื่องดื่ม"
                , "Napoje"
                , "De dranken"
                , "Drycker"
                , "Băuturi"
                , "पेय"
                , "Nápoje"
                , "饮料"
                , "飲料"
                , "drikkevarer"
                , "Ποτά"
                , "Drikkevarer"
                , "Juomat"
                , "שתייה"
                , "পানীয়"
                , "Напої"
                , "Italok"
        ),
        /**
         * Ordinal 8; name() gives "BodyParts", englishName is "Body Parts" with a space, and key
         * is "bodyparts" with no separator, so the three spellings are not interchangeable.
         */
        BodyParts(0, "Body Parts", "Les parties du corps", "head",
                "bodyparts",
                "Las partes del cuerpo",
                "Les parties du corps",
                "أجزاء الجسم",
                "Bagian tubuh",
                "Части тела",
                "Bộ phận cơ thể",
                "die Körperteile",
                "Partes do corpo",
                "からだのぶぶん",
                "신체 부위",
                "Le parti del corpo",
                "Vücut Kısımları",
                "Bahagian Badan",
                "ส่วนต่างๆของร่างกาย"
                , "Części ciała"
                , "De lichaamsdelen"
                , "Kroppsdelar"
                , "Părțile corpului"
                , "शरीर के अंग"
                , "části těla"
                , "身体部位"
                , "身體部位"
                , "kroppsdeler"
                , "Μέρη του σώματος"
                , "Kropsdele"
                , "Kehonosat"
                , "חלקי גוף"
                , "শরীরের অংশ"
                , "Частини тіла"
                , "Testrészek"
        ),
        /**
         * Ordinal 9; from here the line layout changes: the Malay argument "Pengangkutan" ends
         * without a trailing comma and the Thai argument starts the comma-led lines, one slot
         * earlier than in the constants above, so line breaks don't mark argument positions.
         */
        Transport(0, "Transport", "Le transport", "hotairballoon",
                "transport",
                "El transporte",
                "Le transport",
                "النقل",
                "Transportasi",
                "Транспорт",
                "Vận chuyển",
                "die Transporte",
                "Transporte",
                "のりもの",
                "수송",
                "il trasporto",
                "Ulaşım",
                "Pengangkutan"
                , "การขนส่ง"
                , "Transport"
                , "Het transport"
                , "Transport"
                , "Transport"
                , "परिवहन"
                , "Doprava"
                , "交通工具"
                , "交通工具"
                , "transport"
                , "Μεταφορές"
                , "Transport"
                , "Kulkuvälineet"
                , "כלי תחבורה"
                , "যানবাহন"
                , "Транспорт"
                , "Szállítás"
        ),
        /**
         * Ordinal 10; englishName "Clothes and Accessories" is longer than key "clothes", and
         * singularKey is "dress"; the two French strings match.
         */
        ClothesAndAccessories(0, "Clothes and Accessories", "Les vêtements et accessoires", "dress",
                "clothes",
                "La ropa",
                "Les vêtements et accessoires",
                "الملابس",
                "Pakaian",
                "Одежда",
                "Quần áo",
                "die Kleidung",
                "Roupas",
                "ようふく",
                "옷가지",
                "i vestiti",
                "Kıyafetler",
                "Pakaian",
                "เสื้อผ้า"
                , "Ubrania"
                , "De kleren"
                , "Kläder"
                , "Îmbrăcăminte"
                , "कपड़े"
                , "Oblečení"
                , "衣服"
                , "衣服"
                , "klær"
                , "Ρούχα"
                , "Tøj"
                , "Vaatteet"
                , "בגדים"
                , "জামাকাপড়"
                , "Одяг"
                , "Ruhák"
        ),
        /**
         * Ordinal 11; the identifier is Sport but englishName is "Sports", so valueOf("Sports")
         * throws IllegalArgumentException and finding a constant by its label needs a scan over
         * values() or lookup.
         */
        Sport(0, "Sports", "Le sport", "football", "sport",
                "El deporte",
                "Le sport",
                "الرياضة",
                "Olahraga",
                "Спорт",
                "Thể thao",
                "die Sportarten",
                "Esportes",
                "スポーツ",
                "스포츠",
                "gli sport",
                "Sporlar",
                "Sukan",
                "กีฬา"
                , "Sporty"
                , "De sporten"
                , "Sporter"
                , "Sporturi"
                , "खेल"
                , "Sporty"
                , "运动"
                , "運動"
                , "sport"
                , "Αθλήματα"
                , "Sport"
                , "Urheilu"
                , "ספורט"
                , "খেলাধুলা"
                , "Види спорту"
                , "Sport"
        ),
        /**
         * Ordinal 12; singularKey "washingmachine" packs two words with no separator, while key is
         * "appliances"; the singularKey argument sits on its own line after the French name.
         */
        Appliances(0, "Appliances", "Les appareils électroménagers",
                "washingmachine",
                "appliances",
                "Los electrodomésticos",
                "Les appareils électroménagers",
                "الأجهزة",
                "Peralatan",
                "Бытовая техника",
                "Đồ gia dụng",
                "die Geräte",
                "Eletrodomésticos",
                "でんかせいひん",
                "가전 제품",
                "Elettrodomestici",
                "Aletler",
                "Peralatan",
                "เครื่องใช้ไฟฟ้า"
                , "Urządzenia"
                , "De huishoudelijke apparaten"
                , "Apparater"
                , "Electrocasnice"
                , "उपकरण"
                , "Spotřebiče"
                , "家用电器"
                , "家用電器"
                , "husholdningsredskaper"
                , "Συσκευές"
                , "Apparater"
                , "Kodinkoneet"
                , "כלי בית"
                , "যন্ত্রপাতি"
                , "Побутові прилади"
                , "Készülékek"
        ),
        /**
         * Ordinal 13, category 0; singularKey "cabbage", key "vegetables"; both French strings are
         * "Les légumes".
         */
        Vegetables(0, "Vegetables", "Les légumes",
                "cabbage",
                "vegetables",
                "Las verduras",
                "Les légumes",
                "الخضر",
                "Sayuran",
                "Овощи",
                "Rau củ",
                "das Gemüse",
                "Vegetais",
                "やさい",
                "채소",
                "le verdure",
                "Sebzeler",
                "Sayur-sayuran",
                "ผัก"
                , "Warzywa"
                , "De groenten"
                , "Grönsaker"
                , "Legume"
                , "सब्जियां"
                , "Zelenina"
                , "蔬菜"
                , "蔬菜"
                , "grønnsaker"
                , "Λαχανικά"
                , "Grøntsager"
                , "Vihannekset"
                , "ירקות"
                , "সবজি"
                , "Овочі"
                , "Zöldségek"
        ),
        /**
         * Ordinal 14; singularKey "rainbow", key "nature"; both French strings are "La nature".
         */
        Nature(0, "Nature", "La nature",
                "rainbow",
                "nature",
                "La naturaleza",
                "La nature",
                "الطبيعة",
                "Alam",
                "Природа",
                "Tự nhiên",
                "die Natur",
                "Natureza",
                "しぜん",
                "자연",
                "la natura",
                "Doğa",
                "Alam",
                "ธรรมชาติ"
                , "Natura"
                , "De natuur"
                , "Natur"
                , "Natură"
                , "प्रकृति"
                , "Příroda"
                , "自然"
                , "自然"
                , "natur"
                , "Φύση"
                , "Natur"
                , "Luonto"
                , "טבע"
                , "প্রকৃতি"
                , "Природа"
                , "Természet"
        ),
        /**
         * Ordinal 15, category 0; singularKey "carry", key "verbs"; the two French strings match.
         */
        Verbs(0, "Verbs", "Les verbes", "carry",
                "verbs",
                "Los verbos",
                "Les verbes",
                "الأفعال",
                "Kata Kerja",
                "Глаголы",
                "Động từ",
                "die Verben",
                "Verbos",
                "どうし",
                "동사",
                "i verbi",
                "Eylemler",
                "Kata kerja",
                "คำกริยา"
                , "Czasowniki"
                , "De werkwoorden"
                , "Verb"
                , "Verbe"
                , "क्रिया"
                , "Slovesa"
                , "动词"
                , "動詞"
                , "verb"
                , "Ρήματα"
                , "Verber"
                , "Verbit"
                , "פעלים"
                , "ক্রিয়া"
                , "Дієслова"
                , "Igék"
        ),
        /**
         * Ordinal 16; singularKey "daffodil2" ends in a digit, so key strings are opaque
         * identifiers that may mix letters and numbers; both French strings are "Les Fleurs" with
         * a capital F.
         */
        Flowers(0, "Flowers", "Les Fleurs",
                "daffodil2",
                "flowers",
                "Las flores",
                "Les Fleurs",
                "الزهور",
                "Bunga",
                "Цветы",
                "Các loài hoa",
                "die Blumen",
                "Flores",
                "はな",
                "꽃",
                "i fiori",
                "Çiçekler",
                "Bunga",
                "ดอกไม้"
                , "Kwiaty"
                , "De bloemen"
                , "Blommor"
                , "Flori"
                , "फूल"
                , "Květiny"
                , "花"
                , "花"
                , "Blomster"
                , "Λουλούδια"
                , "Blomster"
                , "Kukat"
                , "פרחים"
                , "ফুল"
                , "Квіти"
                , "Virágok"
        ),
        /**
         * Ordinal 17, category 0; singularKey "nurse", key "occupations".
         */
        Occupations(0, "Occupations", "Les professions", "nurse",
                "occupations",
                "Las ocupaciones",
                "Les professions",
                "المهن",
                "Pekerjaan",
                "Профессии",
                "Nghề nghiệp",
                "die Berufe",
                "Ocupações",
                "しょくぎょう",
                "직업",
                "i lavori",
                "Meslekler",
                "Pekerjaan",
                "อาชีพ"
                , "Zawody"
                , "De beroepen"
                , "Yrken"
                , "Ocupații"
                , "व्यवसाय"
                , "Povolání"
                , "职业"
                , "職業"
                , "yrker"
                , "Επαγγέλματα"
                , "Erhverv"
                , "Ammatit"
                , "מקצועות"
                , "পেশা"
                , "Професії"
                , "Foglalkozások"
        ),
        /**
         * Ordinal 18; singularKey "sad", key "emotions"; both French strings are "Les émotions".
         */
        Emotions(0, "Emotions", "Les émotions", "sad",
                "emotions",
                "Las emociones",
                "Les émotions",
                "العواطف",
                "Emosi",
                "Эмоции",
                "Cảm xúc",
                "die Emotionen",
                "Emoções",
                "かんじょう",
                "감정",
                "le emozioni",
                "Duygular",
                "Emosi",
                "อารมณ์"
                , "Emocje"
                , "De emoties"
                , "Känslor"
                , "Emoții"
                , "भावनाएं"
                , "Emoce"
                , "情绪"
                , "情緒"
                , "følelser"
                , "Συναισθήματα"
                , "Følelser"
                , "Tunteet"
                , "רגשות"
                , "আবেগ"
                , "Емоції"
                , "Érzelmek"
        ),
        /**
         * Ordinal 19; singularKey "board", key "school"; like Transport, the Malay argument ends
         * its line and the Thai argument opens the comma-led block.
         */
        School(0, "School", "L'école", "board",
                "school",
                "La escuela",
                "L'école",
                "مواد المدرسة",
                "Peralatan sekolah",
                "Школьные предметы",
                "Trường học",
                "die Schule",
                "Items escolares",
                "がっこうのもの",
                "학용품",
                "gli oggetti di scuola",
                "Okul Araçları",
                "Item Sekolah"
                , "รายการโรงเรียน"
                , "Przybory szkolne"
                , "De schoolspullen"
                , "Skola"
                , "Școală"
                , "स्कूल"
                , "Škola"
                , "学校"
                , "學校"
                , "skoleting"
                , "σχολείο"
                , "Skoleartikler"
                , "Koulutavarat"
                , "פרטי בית ספר"
                , "স্কুলের জিনিসপত্র"
                , "Шкільне приладдя"
                , "Iskolai tárgyak"
        ),
        /**
         * Ordinal 20, category 0; singularKey "castle", key "places"; the Malay argument "Tempat"
         * ends without a comma and the Thai slot comes next.
         */
        Places(0, "Places", "Les lieux",
                "castle",
                "places",
                "Los lugares",
                "Les lieux",
                "الأماكن",
                "Tempat",
                "Места",
                "Địa điểm",
                "die Orte",
                "Lugares",
                "ばしょ",
                "장소",
                "i posti",
                "Yerler",
                "Tempat"
                , "สถานที่"
                , "Miejsca"
                , "De plaatsen"
                , "Platser"
                , "Locuri"
                , "स्थान"
                , "Místa"
                , "地点"
                , "地點"
                , "steder"
                , "Τοποθεσίες"
                , "Steder"
                , "Paikat"
                , "מקומות"
                , "জায়গা"
                , "Місця"
                , "Helyek"
        ),
        /**
         * Ordinal 21; singularKey "pan", key "kitchen"; both French strings are "La cuisine".
         */
        Kitchen(0, "Kitchen", "La cuisine",
                "pan",
                "kitchen",
                "La cocina",
                "La cuisine",
                "المطبخ",
                "Dapur",
                "Кухня",
                "Bếp núc",
                "die Küche",
                "Cozinha",
                "だいどころ",
                "주방",
                "la cucina",
                "Mutfak",
                "Dapur"
                , "ห้องครัว"
                , "Kuchnia"
                , "De keuken"
                , "Kök"
                , "Bucătărie"
                , "रसोई"
                , "Kuchyň"
                , "厨房"
                , "廚房"
                , "kjøkken"
                , "Κουζίνα"
                , "Køkken"
                , "Keittiö"
                , "מטבח"
                , "রান্নাঘর"
                , "Кухня"
                , "Konyha"
        ),
        /**
         * Ordinal 22, category 0; singularKey "ladybird", key "insects".
         */
        Insects(0, "Insects", "Les insectes",
                "ladybird",
                "insects",
                "Los insectos",
                "Les insectes",
                "الحشرات",
                "Serangga",
                "Насекомые",
                "Côn trùng",
                "die Insekten",
                "Insetos",
                "こんちゅう",
                "곤충",
                "gli insetti",
                "Eklem Bacaklılar",
                "Serangga"
                , "แมลง"
                , "Owady"
                , "De insecten"
                , "Insekter"
                , "Insecte"
                , "कीड़े"
                , "Hmyz"
                , "昆虫"
                , "昆蟲"
                , "insekter"
                , "Έντομα"
                , "Insekter"
                , "Hyönteiset"
                , "חרקים"
                , "পোকামাকড়"
                , "Комахи"
                , "Rovarok"
        ),
        /**
         * Ordinal 23; singularKey "thunderstorm", key "weather"; both French strings are "La
         * météo".
         */
        Weather(0, "Weather", "La météo",
                "thunderstorm",
                "weather",
                "El clima",
                "La météo",
                "الطقس",
                "Cuaca",
                "Погода",
                "Thời tiết",
                "das Wetter",
                "Clima",
                "てんき",
                "날씨",
                "il meteo",
                "Hava Durumu",
                "Cuaca"
                , "สภาพอากาศ"
                , "Pogoda"
                , "Het weer"
                , "Väder"
                , "Vreme"
                , "मौसम"
                , "Počasí"
                , "天气"
                , "天氣"
                , "vær"
                , "Καιρός"
                , "Vejret"
                , "Sää"
                , "מזג אוויר"
                , "আবহাওয়া"
                , "Погода"
                , "Időjárás"
        ),
        /**
         * Ordinal 24; singularKey and key are both "flags", a second case, after Alphabet, where
         * the two key strings are equal.
         */
        Flags(0, "Flags", "Les drapeaux",
                "flags",
                "flags",
                "Las banderas",
                "Les drapeaux",
                "أعلام",
                "Negara",
                "Страны",
                "Quốc gia",
                "die Länder",
                "Países",
                "くに",
                "나라",
                "i paesi",
                "Ülkeler",
                "Negara",
                "ประเทศ"
                , "Kraje"
                , "De landen"
                , "Länder"
                , "Țări"
                , "देश"
                , "Země"
                , "国家"
                , "國家"
                , "Land"
                , "Χώρες"
                , "Lande"
                , "Maat"
                , "מדינות"
                , "দেশ"
                , "Країни"
                , "Országok"
        ),
        /**
         * Ordinal 25, category 0; singularKey "bath", key "bathroom".
         */
        Bathroom(0, "Bathroom", "La salle de bain",
                "bath",
                "bathroom",
                "El baño",
                "La salle de bain",
                "الحمام",
                "Kamar mandi",
                "Ванная комната",
                "Phòng tắm",
                "das Badezimmer",
                "Banheiro",
                "せんめんじょ",
                "화장실",
                "Il bagno",
                "Banyo",
                "Bilik Air"
                , "ห้องน้ำ"
                , "Łazienka"
                , "De badkamer"
                , "Badrum"
                , "Baie"
                , "स्नानघर"
                , "Koupelna"
                , "浴室"
                , "浴室"
                , "bad"
                , "Μπάνιο"
                , "Badeværelse"
                , "Kylpyhuone"
                , "שירותים"
                , "স্নানঘর"
                , "Ванна кімната"
                , "Fürdőszoba"
        ),
        /**
         * Ordinal 26; englishName "Living Room" has a space while key "livingroom" has none;
         * singularKey is "sofa".
         */
        LivingRoom(0, "Living Room", "Le salon",
                "sofa",
                "livingroom",
                "La sala de estar",
                "Le salon",
                "غرفة المعيشة",
                "Ruang keluarga",
                "Гостиная",
                "Phòng khách",
                "das Wohnzimmer",
                "Sala de estar",
                "いま（リビングルーム）",
                "거실",
                "il salotto",
                "Oturma Odası",
                "Ruang Tamu"
                , "ห้องรับแขก"
                , "Salon"
                , "De woonkamer"
                , "Vardagsrum"
                , "Sufragerie"
                , "लिविंग रूम"
                , "Obývací pokoj"
                , "客厅"
                , "客廳"
                , "Stue"
                , "Σαλόνι"
                , "Stuen"
                , "Olohuone"
                , "סלון"
                , "বসার ঘর"
                , "Вітальня"
                , "Nappali"
        ),
        /**
         * Ordinal 27, category 0; singularKey "laptop", key "technology"; the Czech slot (argument
         * 25) holds "technologie" in lower case, so casing is stored as given and not normalised.
         */
        Technology(0, "Technology", "La technologie",
                "laptop",
                "technology",
                "La tecnología",
                "La technologie",
                "التكنولوجيا",
                "Teknologi",
                "Технология",
                "Công nghệ",
                "die Technologie",
                "Tecnologia",
                "テクノロジー",
                "기술",
                "la tecnologia",
                "Teknoloji",
                "Teknologi"
                , "เทคโนโลยี"
                , "Technologia"
                , "De technologie"
                , "Teknologi"
                , "Tehnologie"
                , "प्रौद्योगिकी"
                , "technologie"
                , "科技"
                , "科技"
                , "teknologi"
                , "Τεχνολογία"
                , "Teknologi"
                , "Teknologia"
                , "טכנולוגיה"
                , "প্রযুক্তি"
                , "Технології"
                , "Technológia"
        ),
        /**
         * Ordinal 28; singularKey "fever", key "health"; Medicine follows as a separate constant
         * with its own keys.
         */
        Health(0, "Health", "La santé",
                "fever",
                "health",
                "La salud",
                "La santé",
                "الصحة",
                "Kesehatan",
                "Здоровье",
                "Sức khoẻ",
                "die Gesundheit",
                "Saúde",
                "けんこう",
                "건강",
                "la salute",
                "Sağlık",
                "Kesihatan"
                , "สุขภาพ"
                , "Zdrowie"
                , "De gezondheid"
                , "Hälsa"
                , "Sănătate"
                , "स्वास्थ्य"
                , "Zdraví"
                , "健康"
                , "健康"
                , "helse"
                , "Υγεία"
                , "Sundhed"
                , "Terveys"
                , "בריאות"
                , "স্বাস্থ্য"
                , "Здоров'я"
                , "Egészség"
        ),
        /**
         * Ordinal 29, category 0; singularKey "injection", key "medicine".
         */
        Medicine(0, "Medicine", "La médecine",
                "injection",
                "medicine",
                "La medicina",
                "La médecine",
                "الطب",
                "Obat-obatan",
                "Медицина",
                "Y tế",
                "die Medizin",
                "Medicina",
                "いりょう",
                "약",
                "la medicina",
                "Tıp",
                "Perubatan"
                , "ยา"
                , "Medycyna"
                , "De geneeskunde"
                , "Medicin"
                , "Medicină"
                , "दवा"
                , "Medicína"
                , "药物"
                , "藥物"
                , "medisin"
                , "Ιατρική"
                , "Medicin"
                , "Lääkkeet"
                , "רפואה"
                , "ওষুধ"
                , "Медицина"
                , "Egészségügy"
        ),
        /**
         * Ordinal 30; singularKey "santaclaus", key "christmas"; both French strings are "Le
         * Noël".
         */
        Christmas(0, "Christmas", "Le Noël",
                "santaclaus",
                "christmas",
                "La Navidad",
                "Le Noël",
                "عيد الميلاد",
                "Natal",
                "Рождество",
                "Giáng Sinh",
                "Weihnachten",
                "Natal",
                "クリスマス",
                "크리스마스",
                "il natale",
                "Noel",
                "Krismas"
                , "คริสต์มาส"
                , "Boże narodzenie"
                , "Kerstmis"
                , "Julafton"
                , "Crăciun"
                , "क्रिसमस"
                , "Vánoce"
                , "圣诞"
                , "聖誕"
                , "julaften"
                , "Χριστούγεννα"
                , "Jul"
                , "Joulu"
                , "חג המולד"
                , "বড়দিন"
                , "Різдво"
                , "Karácsony"
        ),
        /**
         * Ordinal 31; key "days_of_week" uses underscores while keys such as "bodyparts" and
         * "livingroom" do not, so the key format varies from constant to constant.
         */
        DaysOfWeek(0, "Days Of Week", "Les jours de la semaine",
                "monday",
                "days_of_week",
                "Los dias de la semana",
                "Les jours de la semaine",
                "أيام الأسبوع",
                "Hari-hari dalam seminggu",
                "Дни недели",
                "Ngày trong tuần",
                "die Tage der Woche",
                "Dias da semana",
                "ようび",
                "요일",
                "i giorni della settimana",
                "Haftanın Günleri",
                "Hari Seminggu"
                , "วันของสัปดาห์"
                , "Dni tygodnia"
                , "De dagen van de week"
                , "Veckodagar"
                , "Zilele săptămânii"
                , "सप्ताह के दिन"
                , "Dni v týdnu"
                , "一周的每一天"
                , "一周的每一天"
                , "ukedager"
                , "Ημέρες της εβδομάδας"
                , "Ugedage"
                , "Viikonpäivät"
                , "ימות השבוע"
                , "সপ্তাহের দিনগুলি"
                , "Дні тижня"
                , "A hét napjai"
        ),
        /**
         * Ordinal 32, category 0; singularKey "january", key "months".
         */
        Months(0, "Months", "Les mois",
                "january",
                "months",
                "Los meses",
                "Les mois",
                "الشهور",
                "Bulan",
                "Месяцы",
                "Tháng",
                "die Monate",
                "Meses",
                "つき",
                "개월",
                "i mesi",
                "Aylar",
                "Bulan"
                , "เดือน"
                , "Miesiące"
                , "De maanden"
                , "Månader"
                , "Lunile anului"
                , "महीने"
                , "Měsíce"
                , "月份"
                , "月份"
                , "måneder"
                , "Μήνες"
                , "Måneder"
                , "Kuukaudet"
                , "חודשים"
                , "মাস"
                , "Місяці"
                , "Hónapok"
        ),
        /**
         * Ordinal 33; singularKey "eggforeaster", key "easter"; both French strings are "Les
         * Pâques".
         */
        Easter(0, "Easter", "Les Pâques",
                "eggforeaster",
                "easter",
                "La Pascua",
                "Les Pâques",
                "عيد الفصح",
                "Paskah",
                "Пасха",
                "Phục Sinh",
                "Ostern",
                "Páscoa",
                "イースター",
                "부활절",
                "la pasqua",
                "Paskalya",
                "Easter"
                , "เทศกาลอีสเตอร์"
                , "Wielkanoc"
                , "Pasen"
                , "Påsk"
                , "Paște"
                , "ईस्टर"
                , "Velikonoce"
                , "复活节"
                , "復活節"
                , "påske"
                , "Πάσχα"
                , "Påske"
                , "Pääsiäinen"
                , "חג הפסחא"
                , "ইস্টার"
                , "Великдень"
                , "Húsvét"
        ),
        /**
         * Ordinal 34; the same text "Halloween" fills many language slots, so equal strings across
         * languages are normal data and can't be used to tell languages apart.
         */
        Halloween(0, "Halloween", "L'Halloween",
                "jackolantern",
                "halloween",
                "El halloween",
                "L'Halloween",
                "الهالوين",
                "Halloween",
                "Хэллоуин",
                "Halloween",
                "Halloween",
                "Halloween",
                "ハロウィーン",
                "할로윈",
                "Halloween",
                "Cadılar Bayramı",
                "Halloween"
                , "วันฮาโลวีน"
                , "Halloween"
                , "Halloween"
                , "Halloween"
                , "Halloween"
                , "हैलोवीन"
                , "Halloween"
                , "万圣节"
                , "萬聖節"
                , "Halloween"
                , "Απόκριες"
                , "Halloween"
                , "Halloween"
                , "ליל כל הקדושים"
                , "হ্যালোউইন"
                , "Геловін"
                , "Halloween"
        ),
        /**
         * Ordinal 35, category 0; singularKey "graduate", key "graduation".
         */
        Graduation(0, "Graduation", "La remise des diplômes",
                "graduate",
                "graduation",
                "La graduación",
                "La remise des diplômes",
                "التخرج",
                "Kelulusan",
                "Выпускной",
                "Tốt nghiệp",
                "die Graduierung",
                "Formatura",
                "そつぎょう",
                "졸업식",
                "Laurea",
                "Mezuniyet",
                "Pengijazahan"
                , "การสำเร็จการศึกษา"
                , "Ukończenie studiów"
                , "De diploma-uitreiking"
                , "Examen"
                , "Absolvire"
                , "स्नातक"
                , "Promoce"
                , "毕业"
                , "畢業"
                , "uteksaminering"
                , "Αποφοίτηση"
                , "Dimission"
                , "Valmistujaiset"
                , "סיום לימודים"
                , "স্নাতক"
                , "Випускний"
                , "Ballagás"
        ),
        /**
         * Ordinal 36; singularKey "family1" ends in a digit, like "daffodil2", while key is
         * "family".
         */
        Family(0, "Family", "La famille",
                "family1",
                "family",
                "La familia",
                "La famille",
                "الأسرة",
                "Keluarga",
                "Семья",
                "Gia đình",
                "die Familie",
                "Família",
                "かぞく",
                "가족",
                "la famiglia",
                "Aileler",
                "Keluarga"
                , "ครอบครัว"
                , "Rodzina"
                , "De familie"
                , "Familj"
                , "Familie"
                , "परिवार"
                , "Rodina"
                , "家庭"
                , "家庭"
                , "Familie"
                , "Οικογένεια"
                , "Familie"
                , "Perhe"
                , "משפחה"
                , "পরিবার"
                , "Сім'я"
                , "Család"
        ),
        /**
         * Ordinal 37; key "musicalinstrument" is singular although englishName is "Musical
         * Instruments", and each French string sits on its own line, so argument positions must be
         * counted rather than read from the layout.
         */
        MusicalInstruments(0, "Musical Instruments",
                "Les instruments de musique",
                "harp",
                "musicalinstrument",
                "Los instrumentos musicales",
                "Les instruments de musique",
                "الآلات الموسيقية",
                "Alat musik",
                "Музыкальные инструменты",
                "Nhạc cụ",
                "die Musikinstrumente",
                "Instrumentos Musicais",
                "がっき",
                "악기",
                "gli strumenti musicali",
                "Müzik Enstrümanları",
                "Instrumen Muzik",
                "เครื่องดนตรีเพลง"
                , "Instrumenty muzyczne"
                , "De muziekinstrumenten"
                , "Musikinstrument"
                , "Instrumente muzicale"
                , "संगीत वाद्ययंत्र"
                , "Hudební nástroje"
                , "乐器"
                , "樂器"
                , "musikkinstrumenter"
                , "Μουσικά όργανα"
                , "Musikinstrumenter"
                , "Soittimet"
                , "כלי נגינה"
                , "বাদ্যযন্ত্র"
                , "Музичні інструменти"
                , "Zenei hangszerek"
        ),
        /**
         * Ordinal 38; englishName "Children's Bedroom" contains an apostrophe, key
         * "childrensbedroom" drops it, and singularKey "toy_chest" uses an underscore.
         */
        ChildrenBedroom(0, "Children's Bedroom", "La chambre des enfants",
                "toy_chest",
                "childrensbedroom",
                "El dormitorio de los niños",
                "La chambre des enfants",
                "غرفة نوم الأطفال",
                "Kamar tidur anak",
                "Детская комната",
                "Phòng ngủ của bé",
                "das Kinderzimmer",
                "Quarto infantil",
                "こどもべや",
                "아기 방",
                "la cameretta",
                "Çocuk Odası",
                "Bilik Kanak-kanak"
                , "ห้องนอนเด็ก"
                , "Pokój dziecięcy"
                , "De kinderkamer"
                , "Barnrum"
                , "Dormitorul copiilor"
                , "बच्चों का सोने का कमरा"
                , "Dětský pokoj"
                , "儿童卧室"
                , "兒童臥室"
                , "barnerom"
                , "Παιδικό δωμάτιο"
                , "Børneværelse"
                , "Lastenhuone"
                , "חדר שינה לילדים"
                , "শিশুদের শোয়ার ঘর"
                , "Дитяча кімната"
                , "Gyerekszoba"
        ),
        /**
         * Ordinal 39, category 0; singularKey "dustpan", key "cleaning_supplies".
         */
        CleaningSupplies(0, "Cleaning Supplies", "Les produits de nettoyage",
                "dustpan",
                "cleaning_supplies",
                "Los suministros de limpieza",
                "Les produits de nettoyage",
                "مستلزمات التنظيف",
                "Alat bersih-bersih",
                "Средства для уборки",
                "Dụng cụ lau dọn",
                "die Reinigungsmittel",
                "Materiais de limpeza",
                "そうじようぐ",
                "청소 용품",
                "gli accessori di pulizia",
                "Temizlik Malzemeleri",
                "Peralatan Pembersihan"
                , "อุปกรณ์ทำความสะอาด"
                , "Środki czystości"
                , "De schoonmaakproducten"
                , "Städredskap"
                , "Produse de curățenie"
                , "सफाई का सामान"
                , "čistící prostředky"
                , "清洁用品"
                , "清潔用品"
                , "rengjøringsutstyr"
                , "Είδη Καθαρισμού"
                , "Rengøringsartikler"
                , "Siivoustarvikkeet"
                , "חומרי ניקיון"
                , "পরিষ্কারের সামগ্রী"
                , "Засоби для прибирання"
                , "Tisztítószerek"
        ),
        /**
         * Ordinal 40; singularKey "box", key "containers"; both French strings are "Les
         * conteneurs".
         */
        Containers(0, "Containers", "Les conteneurs",
                "box",
                "containers",
                "Los contenedores",
                "Les conteneurs",
                "الحاويات",
                "Wadah",
                "Контейнеры",
                "Hộp chứa",
                "die Container",
                "Recipientes",
                "ようき",
                "보관함",
                "i contenitori",
                "Kaplar",
                "Bekas"
                , "ภาชนะบรรจุ"
                , "Pojemniki"
                , "De containers"
                , "Behållare"
                , "Recipiente"
                , "कंटेनर"
                , "Kontejnery"
                , "容器"
                , "容器"
                , "beholdere"
                , "Δοχεία"
                , "Beholdere"
                , "Säilytyspaikat"
                , "מכלים"
                , "পাত্র"
                , "Ємності"
                , "Konténerek"
        ),
        /**
         * Ordinal 41, category 0; singularKey "birthday", key "special_events".
         */
        SpecialEvents(0, "Special Events", "Les événements spéciaux",
                "birthday",
                "special_events",
                "Los eventos especiales",
                "Les événements spéciaux",
                "المناسبات الخاصة",
                "Acara khusus",
                "Специальные события",
                "Sự kiện đặc biệt",
                "die besonderen Ereignisse",
                "Eventos especiais",
                "とくべつなイベント",
                "특별 이벤트",
                "gli eventi speciali",
                "Özel Günler",
                "Peristiwa Istimewa"
                , "กิจกรรมพิเศษ"
                , "Specjalne okazje"
                , "De speciale evenementen"
                , "Högtider"
                , "Sărbători"
                , "विशेष आयोजन"
                , "Speciální události"
                , "特殊日子"
                , "特殊日子"
                , "spesielle anledninger"
                , "Εκδηλώσεις και Γιορτές"
                , "Særlige begivenheder"
                , "Erityiset tapahtumat"
                , "אירועים מיוחדים"
                , "বিশেষ অনুষ্ঠান"
                , "Свята"
                , "Különleges események"
        ),
        /**
         * Ordinal 42; the identifier is Stationery, yet englishName is "Office Supplies" and key
         * is "office_supplies", so none of the three spellings matches another.
         */
        Stationery(0, "Office Supplies", "Les fournitures de bureau",
                "photocopier",
                "office_supplies",
                "Los suministros de oficina",
                "Les fournitures de bureau",
                "محطات",
                "Alat tulis",
                "Канцтовары",
                "Văn phòng phẩm",
                "die Schreibwaren",
                "Papelaria",
                "ぶんぼうぐ",
                "문방구",
                "la cancelleria",
                "Kırtasiye",
                "Alat Tulis"
                , "เครื่องเขียน"
                , "Artykuły biurowe"
                , "De kantoorbenodigdheden"
                , "Kontorsmaterial"
                , "Papetărie"
                , "स्टेशनरी"
                , "Papírnictví"
                , "文具"
                , "文具"
                , "kontorutstyr"
                , "Χαρτικά είδη"
                , "Kontorartikler"
                , "Toimistovälineet"
                , "מכשירי כתיבה"
                , "লেখার সরঞ্জাম"
                , "Канцтовари"
                , "Papíráru"
        ),
        /**
         * Ordinal 43; identifier Tools, englishName "Tools & Equipments" with an ampersand, key
         * "tools_equipment" and singularKey "pliers".
         */
        Tools(0, "Tools & Equipments", "Les outils et l'équipement",
                "pliers",
                "tools_equipment",
                "Las herramientas y el equipo",
                "Les outils et l'équipement",
                "أدوات ومعدات",
                "Peralatan & Perlengkapan",
                "Инструменты и оборудование",
                "Công cụ",
                "die Werkzeuge",
                "Ferramentas e equipamentos",
                "どうぐ＆きき",
                "도구 및 장비",
                "strumenti e attrezzature",
                "Alet ve Ekipmanlar",
                "Alatan & Peralatan"
                , "เครื่องมือ & อุปกรณ์"
                , "Narzędzia i wyposażenie"
                , "Het gereedschap & materiaal"
                , "Verktyg och Redskap"
                , "Ustensile și echipamente"
                , "टूल और उपकरण"
                , "Nástroje a vybavení"
                , "工具和设备"
                , "工具和設備"
                , "redskaper & utstyr"
                , "Εργαλεία & Εξοπλισμός"
                , "Værktøj og udstyr"
                , "Työkalut ja varusteet"
                , "כלים וציוד"
                , "যন্ত্রপাতি ও সরঞ্জাম"
                , "Інструменти та обладнання"
                , "Eszközök és felszerelések"
        ),
        /**
         * Ordinal 44, category 0; singularKey "mountains" is itself plural while key is
         * "landform", so singularKey need not be a singular word.
         */
        Landform(0, "Landform", "Le relief",
                "mountains",
                "landform",
                "El accidente geográfico",
                "Le relief",
                "المعالم الأرضية",
                "Bentuk lahan",
                "Рельеф",
                "Địa hình",
                "die Landformen",
                "Acidente geográfico",
                "ちけい",
                "지형",
                "la coformazione terrestre",
                "Yeryüzü Şekilleri",
                "Bentuk Bumi"
                , "ภูมิประเทศ"
                , "Rzeźba terenu"
                , "De landvorm"
                , "Landformer"
                , "Forme de relief"
                , "भूआकृति"
                , "Tvar krajiny"
                , "地形"
                , "地形"
                , "landformer"
                , "Διαμόρφωση γης"
                , "Landforme"
                , "Maamuodostumat"
                , "צורות קרקע"
                , "ভূমিরূপ"
                , "Форми рельєфу"
                , "Terepforma"
        ),
        /**
         * Ordinal 45; singularKey "tent", key "camping"; both French strings are "Le camping".
         */
        Camping(0, "Camping", "Le camping",
                "tent",
                "camping",
                "El camping",
                "Le camping",
                "التخييم",
                "Kkemah",
                "Кемпинг",
                "Cắm trại",
                "das Camping",
                "Acampamento",
                "キャンプ",
                "캠핑",
                "il campeggio",
                "Kampçılık",
                "Perkhemahan"
                , "แคมป์ปิ้ง"
                , "Biwak"
                , "De camping"
                , "Camping"
                , "Camping"
                , "कैम्पिंग"
                , "Kempování"
                , "露营"
                , "露營"
                , "turgåing og camping"
                , "κατασκήνωση"
                , "Camping"
                , "Retkeily"
                , "מחנה"
                , "শিবির"
                , "Туристичний похід"
                , "Kemping"
        ),
        /**
         * Ordinal 46, category 0; singularKey "snowflake", key "winter".
         */
        Winter(0, "Winter", "L'hiver",
                "snowflake",
                "winter",
                "La invierno",
                "L'hiver",
                "الشتاء",
                "Musim dingin",
                "Зима",
                "Mùa đông",
                "der Winter",
                "Inverno",
                "ふゆ",
                "겨울",
                "l'inverno",
                "Kış",
                "Musim sejuk"
                , "ฤดูหนาว"
                , "Zima"
                , "De winter"
                , "Vinter"
                , "Iarnă"
                , "सर्दी"
                , "Zima"
                , "冬天"
                , "冬天"
                , "vinter"
                , "Χειμώνας"
                , "Vinter"
                , "Talvi"
                , "חורף"
                , "শীত"
                , "Зима"
                , "Tél"
        ),
        /**
         * Ordinal 47; singularKey "leaf", key "plants".
         */
        Plants(0, "Plants", "Les plantes",
                "leaf",
                "plants",
                "Las plantas",
                "Les plantes",
                "النباتات",
                "Tanaman",
                "Растения",
                "Thực vật",
                "die Pflanzen",
                "Plantas",
                "しょくぶつ",
                "식물",
                "le piante",
                "Bitkiler",
                "Tumbuhan"
                , "พืช"
                , "Rośliny"
                , "De planten"
                , "Plantor"
                , "Plante"
                , "पौधे"
                , "Rostliny"
                , "植物"
                , "植物"
                , "planter"
                , "Φυτά"
                , "Planter"
                , "Kasvit"
                , "צמחים"
                , "গাছপালা"
                , "Рослини"
                , "Növények"
        ),
        /**
         * Ordinal 48, category 0; singularKey "sea_turtle" and key "sea_animals" both use
         * underscores.
         */
        SeaAnimals(0, "Sea Animals", "Les animaux marins",
                "sea_turtle",
                "sea_animals",
                "Los animales marinos",
                "Les animaux marins",
                "حيوانات البحر",
                "Hewan-hewan laut",
                "Морские животные",
                "Động vật biển",
                "die Meerestiere",
                "Animais Marinhos",
                "うみのいきもの",
                "바다 동물",
                "gli animali marini",
                "Deniz hayvanları",
                "Haiwan Laut"
                , "สัตว์ทะเล"
                , "Zwierzęta morskie"
                , "De zeedieren"
                , "Havsdjur"
                , "Animale marine"
                , "समुद्री जानवर"
                , "Mořské zvířata"
                , "海洋动物"
                , "海洋動物"
                , "sjødyr"
                , "Ζώα της θάλασσας"
                , "Havdyr"
                , "Merieläimet"
                , "חיות ים"
                , "সামুদ্রিক প্রাণী"
                , "Морські тварини"
                , "Tengeri állatok"
        ),
        /**
         * Ordinal 49; singularKey "pyramid_ring", key "toys"; both French strings are "Les
         * jouets".
         */
        Toys(0, "Toys", "Les jouets",
                "pyramid_ring",
                "toys",
                "Los juguetes",
                "Les jouets",
                "اللعب",
                "Mainan",
                "Игрушки",
                "Đồ chơi",
                "die Spielzeuge",
                "Brinquedos",
                "おもちゃ",
                "장난감",
                "i giocattoli",
                "Oyuncaklar",
                "Mainan"
                , "ของเล่น"
                , "Zabawki"
                , "Het speelgoed"
                , "Leksaker"
                , "Jucării"
                , "खिलौने"
                , "Hračky"
                , "玩具"
                , "玩具"
                , "leker"
                , "Παιχνίδια"
                , "Legetøj"
                , "Lelut"
                , "צעצועים"
                , "খেলনা"
                , "Іграшки"
                , "Játékok"
        ),
        /**
         * Ordinal 50, category 0; singularKey "pizzeria", key "shops".
         */
        Shops(0, "Shops", "Les magasins",
                "pizzeria",
                "shops",
                "Las tiendas",
                "Les magasins",
                "المحلات",
                "Toko",
                "Магазины",
                "Cửa hàng",
                "die Geschäfte",
                "Lojas",
                "みせ",
                "숍",
                "i negozi",
                "Dükkanlar",
                "Kedai"
                , "ร้านค้า"
                , "Sklepy"
                , "De winkels"
                , "Butiker"
                , "Magazine"
                , "दुकानें"
                , "Obchody"
                , "商店"
                , "商店"
                , "butikker"
                , "Καταστήματα"
                , "Butikker"
                , "Kaupat"
                , "חנויות"
                , "দোকান"
                , "Магазини"
                , "Üzletek"
        ),
        /**
         * Ordinal 51 and the last constant passing categoryId 0; singularKey "merry_go_round", key
         * "amusement_park".
         */
        AmusementPark(0, "Amusement Park", "Le parc d'attractions",
                "merry_go_round",
                "amusement_park",
                "El parque de atracciones",
                "Le parc d'attractions",
                "ملاهي ترفيهية",
                "Taman Hiburan",
                "Парк развлечений",
                "Công viên giải trí",
                "der Vergnügungspark",
                "Parque de diversões",
                "ゆうえんち",
                "놀이동산",
                "Il parco divertimenti",
                "Lunapark",
                "Taman Hiburan"
                , "สวนสนุก"
                , "Wesołe miasteczko"
                , "Het pretpark"
                , "Nöjespark"
                , "Parc de Distracții"
                , "मनोरंजन पार्क"
                , "Zábavní park"
                , "游乐园"
                , "遊樂園"
                , "Fornøyelsespark"
                , "Πάρκο Διασκέδασης"
                , "Forlystelsespark"
                , "Huvipuisto"
                , "פארק שעשועים"
                , "বিনোদন পার্ক"
                , "Парк розваг"
                , "Vidámpark"
        ),
        /**
         * Ordinal 52 and the first constant passing categoryId 1; it is also the only category-1
         * constant with a non-empty key ("healthy_breakfast"); here the French strings differ:
         * "Petit-déjeuner sain" then "Le petit-déjeuner sain".
         */
        HealthyBreakfast(1, "Healthy Breakfast", "Petit-déjeuner sain", "omelette",
                "healthy_breakfast",
                "El desayuno saludable",
                "Le petit-déjeuner sain",
                "فطور صحي",
                "Sarapan sehat",
                "Здоровый завтрак",
                "Bữa sáng",
                "das Frühstück",
                "Café da manhã saudável",
                "けんこうなちょうしょく",
                "건강한 아침식사",
                "la colazione sana",
                "Sağlıklı Kahvaltı",
                "Sarapan Pagi Sihat"
                , "อาหารเช้าเพื่อสุขภาพ"
                , "Zdrowe śniadanie"
                , "Het gezonde ontbijt"
                , "Hälsosam frukost"
                , "Mic dejun sănătos"
                , "स्वस्थ नाश्ता"
                , "Zdravá snídaně"
                , "健康的早餐"
                , "健康的早餐"
                , "sunn frokost"
                , "Υγιεινό πρωινό"
                , "Sund morgenmad"
                , "Terveellinen aamiainen"
                , "ארוחת בוקר בריאה"
                , "স্বাস্থ্যকর প্রাতঃরাশ"
                , "Корисний сніданок"
                , "Egészséges reggeli"
        ),
        /**
         * Ordinal 53, category 1; singularKey is "summertime" but key is the empty string, the
         * first of 12 consecutive constants whose key is "".
         */
        SummerTime(1, "Summer Time", "Heure d'été", "summertime",
                "",
                "El verano",
                "Heure d'été",
                "صيف",
                "Musim panas",
                "Летнее время",
                "Mùa hè",
                "der Sommer",
                "Verão",
                "なつのもの",
                "여름",
                "l'estate",
                "Yaz Zamanı",
                "Musim Panas"
                , "ช่วงฤดูร้อน"
                , "Lato"
                , "De zomertijd"
                , "Sommartid"
                , "Timp de vară"
                , "गर्मी का समय"
                , "Letní čas"
                , "夏日时光"
                , "夏日時光"
                , "sommertid"
                , "Καλοκαίρι"
                , "Sommertid"
                , "Kesä"
                , "קיץ"
                , "গ্রীষ্মের সময়"
                , "Літня пора"
                , "Nyári időszak"
        ),
        /**
         * Ordinal 54, category 1; singularKey "horse", key ""; French strings differ: "Parties de
         * cheval" in slot 3 and "Les parties du cheval" in slot 7.
         */
        PartsOfHorse(1, "Parts Of Horse", "Parties de cheval", "horse", "",
                "Partes del caballo",
                "Les parties du cheval",
                "أجزاء من الحصان",
                "Bagian dari kuda",
                "Части лошади",
                "Bộ phận của ngựa",
                "die Teile des Pferdes",
                "Partes do cavalo",
                "うまのからだ",
                "말의 구조",
                "le parti del cavallo",
                "Atın Bölümleri",
                "Bahagian Badan Kuda"
                , "ส่วนต่างๆ ของม้า"
                , "Części ciała konia"
                , "De delen van paard"
                , "Delar av en häst"
                , "Părțile unui cal"
                , "घोड़े का शरीर"
                , "Části koně"
                , "马的身体部位"
                , "馬的部位"
                , "deler av en hest"
                , "Μέρη αλόγου"
                , "Heste kropsdele"
                , "Hevosen osat"
                , "אברי סוס"
                , "ঘোড়ার অংশ"
                , "Частини тіла коня"
                , "A ló részei"
        ),
        /**
         * Ordinal 55, category 1; singularKey "colosseum" and key "" share one line; the French
         * strings differ, "Les repères" versus "Les points de repère".
         */
        Landmarks(1, "Landmarks", "Les repères",
                "colosseum", "",
                "Los monumentos",
                "Les points de repère",
                "معالم",
                "Landmark",
                "Достопримечательности",
                "Địa danh",
                "die Wahrzeichen",
                "Marcos",
                "めじるし",
                "랜드마크",
                "I punti d'interesse",
                "Manzaralar",
                "Tanda Tempat"
                , "สถานที่สำคัญ"
                , "Charakterystyczne obiekty"
                , "De oriëntatiepunten"
                , "Landmärken"
                , "Atracții turistice"
                , "लैंडमार्क"
                , "Orientační body"
                , "地标"
                , "地標"
                , "landmerker"
                , "Αξιοθέατα"
                , "Landemærker"
                , "Maamerkit"
                , "נקודות ציון"
                , "ল্যান্ডমার্ক"
                , "Визначні місця"
                , "Látnivalók"
        ),
        /**
         * Ordinal 56, category 1; singularKey "brushyourteeth", key ""; the two French strings are
         * "Routine quotidienne" and "Les routines quotidiennes".
         */
        DailyRoutines(1, "Daily Routines", "Routine quotidienne", "brushyourteeth",
                "",
                "Rutinas diarias",
                "Les routines quotidiennes",
                "يوميا الروتينات",
                "Rutinitas harian",
                "Ежедневные переклички",
                "Việc hàng ngày",
                "die täglichen Routinen",
                "Rotinas diárias",
                "ひびのしゅうかん",
                "일과",
                "le abitudini",
                "Günlük Rutinler",
                "Rutin Harian"
                , "กิจวัตรประจำวัน"
                , "Porządek dnia"
                , "De dagelijkse routines"
                , "Dagliga rutiner"
                , "Rutina zilnică"
                , "दैनिक दिनचर्या"
                , "Denní Rutiny"
                , "日常事务"
                , "日常事務"
                , "dagligdagse rutiner"
                , "Καθημερινές ρουτίνες"
                , "Daglige rutiner"
                , "Päivittäiset rutiinit"
                , "שגרה יומית"
                , "প্রতিদিনের কাজ"
                , "Повсякденні справи"
                , "Napi rutinok"
        ),
        /**
         * Ordinal 57, category 1; singularKey "tutankhamen", key ""; the French strings differ:
         * "L'Egypte ancienne" in slot 3 and "L'Égypte ancienne" in slot 7.
         */
        AncientEgypt(1, "Ancient Egypt", "L'Egypte ancienne", "tutankhamen",
                "",
                "Antiguo Egipto",
                "L'Égypte ancienne",
                "مصر القديمة",
                "Mesir Kuno",
                "Древний Египет",
                "Ai Cập cổ đại",
                "das alte Ägypten",
                "Antigo Egito",
                "こだいエジプト",
                "고대 이집트",
                "L’Antico Egitto",
                "Antik Mısır",
                "Mesir Purba"
                , "อียิปต์โบราณ"
                , "Starożytny Egipt"
                , "Het oude Egypte"
                , "Forntida Egypten"
                , "Egiptul Antic"
                , "प्राचीन मिस्र"
                , "Starověký Egypt"
                , "古埃及"
                , "古埃及"
                , "Det Eldgamle Egypt"
                , "Αρχαία Αίγυπτος"
                , "Det gamle Egypten"
                , "Muinainen Egypti"
                , "מצרים העתיקה"
                , "প্রাচীন মিশর"
                , "Стародавній Єгипет"
                , "Ősi Egyiptom"
        ),
        /**
         * Ordinal 58, category 1; singularKey "spartan", key ""; French slot 3 is "La Grèce
         * ancienne" and slot 7 is "La Grèce antique".
         */
        AncientGreece(1, "Ancient Greece", "La Grèce ancienne", "spartan",
                "",
                "Antigua Grecia",
                "La Grèce antique",
                "اليونان القديمة",
                "Yunani kuno",
                "Древняя Греция",
                "Hy Lạp cổ đại",
                "das antike griechenland",
                "Grécia Antiga",
                "こだいギリシャ",
                "고대 그리스",
                "L’Antica Grecia",
                "Antik Yunan",
                "Yunani Purba"
                , "กรีซโบราณ"
                , "Starożytna Grecja"
                , "Het oude Griekenland"
                , "Antika Grekland"
                , "Grecia Antică"
                , "प्राचीन ग्रीस"
                , "Starověké řecko"
                , "古希腊"
                , "古希臘"
                , "Det Eldgamle Hellas"
                , "Αρχαία Ελλάδα"
                , "Det gamle Grækenland"
                , "Muinainen kreikka"
                , "יוון העתיקה"
                , "প্রাচীন গ্রিস"
                , "Стародавня Греція"
                , "Ókori Görögország"
        ),
        /**
         * Ordinal 59, category 1; singularKey "jupiter", key ""; French strings "Système solaire"
         * and "Le système solaire".
         */
        SolarSystem(1, "Solar System", "Système solaire", "jupiter",
                "",
                "Sistema solar",
                "Le système solaire",
                "النظام الشمسي",
                "Tata surya",
                "Солнечная система",
                "Hệ Mặt Trời",
                "das Sonnensystem",
                "Sistema solar",
                "たいようけい",
                "태양계",
                "il sistema solare",
                "Güneş sistemi",
                "Sistem Solar"
                , "ระบบสุริยะ"
                , "Układ słoneczny"
                , "Het zonnestelsel"
                , "Solsystem"
                , "Sistem solar"
                , "सौर मंडल"
                , "Sluneční soustava"
                , "太阳系"
                , "太陽系"
                , "solsystem"
                , "Ηλιακό σύστημα"
                , "Solsystem"
                , "Aurinkokunta"
                , "מערכת השמש"
                , "সৌরজগৎ"
                , "Сонячна система"
                , "Naprendszer"
        ),
        /**
         * Ordinal 60, category 1; singularKey "dragon", key ""; French strings "Contes de fées"
         * and "Les contes de fées".
         */
        FairyTales(1, "Fairy Tales", "Contes de fées", "dragon",
                "",
                "Los cuentos de hadas",
                "Les contes de fées",
                "حكايات خرافية",
                "Dongeng",
                "Сказки",
                "Cổ tích",
                "die Märchen",
                "Contos de fada",
                "おとぎばなし",
                "전래 동화",
                "le fiabe",
                "Peri Masalları",
                "Kisah Dongeng"
                , "เทพนิยาย"
                , "Bajki"
                , "De sprookjes"
                , "Sagor"
                , "Povești"
                , "परियों की कहानियां"
                , "Pohádky"
                , "童话故事"
                , "童話故事"
                , "eventyr"
                , "Παραμύθια"
                , "Eventyrlige fortællinger"
                , "Sadut"
                , "אגדות"
                , "রূপকথা"
                , "Казки"
                , "Tündérmesék"
        ),
        /**
         * Ordinal 61, category 1; singularKey "prep_in" uses an underscore, key ""; the simplified
         * and traditional Chinese slots (26 and 27) hold the same text.
         */
        PrepositionsOfPlace(1, "Prepositions of Place", "Prépositions de lieu", "prep_in",
                "",
                "Las preposiciones de lugar",
                "Les prépositions de lieu",
                "حروف الجر الخاصة بالمكان",
                "Preposisi tempat",
                "Предлоги места",
                "Giới từ vị trí",
                "die Präpositionen des Ortes",
                "Preposições de lugar",
                "場所の前置詞",
                "장소의 전치사",
                "Preposizioni di luogo",
                "Yer edatları",
                "Preposisi Tempat"
                , "คำบุพบทของสถานที่"
                , "Przyimki miejsca"
                , "De voorzetsels van plaats"
                , "Prepositioner av plats"
                , "Prepoziții de loc"
                , "अधिकरण कारक"
                , "Předložky místa"
                , "位置介词"
                , "位置介词"
                , "Preposisjoner for sted"
                , "Τις προθέσεις του τόπου"
                , "Præpositioner af sted"
                , "Paikan prepositiot"
                , "מילות יחס של מקום"
                , "জায়গার অব্যয়"
                , "Прийменники місця"
                , "Hely elöljárószavai"
        ),
        /**
         * Ordinal 62, category 1; frenchName, singularKey and key are all "", so "Trouver la bonne
         * image" in slot 7 is its only French text and its only non-empty identifying strings are
         * englishName and name().
         */
        PairOfPictures(1, "Pair Of Pictures", "", "",
                "",
                "Pareja de cuadros",
                "Trouver la bonne image",
                "البحث عن الصورة الصحيحة",
                "Temukan gambar yang benar",
                "Найдите правильное изображение",
                "Cặp hình",
                "Bilder-Paar",
                "Par de quadros",
                "ペアの写真",
                "사진 한 켤레",
                "Coppia di immagini",
                "Resim Çifti",
                "Sepasang Gambar"
                , "คู่ของรูปภาพ"
                , "Para obrazów"
                , "Het paar afbeeldingen"
                , "Par Bilder"
                , "Pereche de Poze"
                , "चित्रों की जोड़ी"
                , "Pár Obrázků"
                , "一对图片"
                , "一對圖片"
                , "Par Bilder"
                , "Ζεύγος εικόνων"
                , "Par Billeder"
                , "Pari Kuvia"
                , "זוג תמונות"
                , "ছবি জোড়া"
                , "Пара картинок"
                , "Pár kép"
        ),
        /**
         * Ordinal 63, category 1; both singularKey and key are "", so this constant can't be told
         * apart from CompoundWords by keys, only by name(), ordinal() or englishName.
         */
        PluralNouns(1, "Plural Nouns", "Les noms au pluriel", "", "",
                "Los sustantivos en plural",
                "Les noms au pluriel",
                "الأسماء بصيغة الجمع",
                "Kata benda jamak",
                "Существительные во множественном числе",
                "Danh từ số nhiều",
                "Nomen im Plural",
                "Substantivos no plural",
                "名詞の複数形",
                "복수 명사",
                "I nomi al plurale",
                "Çoğul isimler",
                "Kata nama jamak"
                , "คำนามพหูพจน์"
                , "Rzeczowniki w liczbie mnogiej"
                , "Zelfstandige naamwoorden in het meervoud"
                , "Substantiv i plural"
                , "Substantive la plural"
                , "बहुवचन संज्ञाएँ"
                , "Podstatná jména v množném čísle"
                , "复数名词"
                , "複數名詞"
                , "Substantiv i flertall"
                , "Ουσιαστικά στον πληθυντικό"
                , "Navneord i flertal"
                , "Substantiivit monikossa"
                , "שמות עצם ברבים"
                , "বহুবচন বিশেষ্য"
                , "Іменники в множині"
                , "Főnevek többes számban"
        ),
        /**
         * Ordinal 64 and the last constant: values() and lookup hold 65 entries; the semicolon
         * after its argument list ends the constants, and both keys are "".
         */
        CompoundWords(1, "Compound Words", "Les mots composés", "", "",
                "Las palabras compuestas",
                "Les mots composés",
                "الكلمات المركبة",
                "Kata majemuk",
                "Сложные слова",
                "Từ ghép",
                "Zusammengesetzte Wörter",
                "Palavras compostas",
                "複合語",
                "합성어",
                "Le parole composte",
                "Birleşik kelimeler",
                "Kata majmuk"
                , "คำประสม"
                , "Wyrazy złożone"
                , "Samengestelde woorden"
                , "Sammansatta ord"
                , "Cuvinte compuse"
                , "संयुक्त शब्द"
                , "Složená slova"
                , "复合词"
                , "複合詞"
                , "Sammensatte ord"
                , "Σύνθετες λέξεις"
                , "Sammensatte ord"
                , "Yhdyssanat"
                , "מילים מורכבות"
                , "যৌগিক শব্দ"
                , "Складні слова"
                , "Összetett szavak"
        );

        /**
         * Filled from constructor argument 1; the constants pass only 0 (ordinals 0 to 51) and 1
         * (ordinals 52 to 64).
         */
        private int categoryId;
        /**
         * Argument 2; the display label, which can differ from name(), e.g. "Body Parts" for
         * BodyParts or "Office Supplies" for Stationery.
         */
        private String englishName;
        /**
         * Argument 3; one of two French strings, empty for PairOfPictures and sometimes different
         * from frenchAltName, e.g. for HealthyBreakfast.
         */
        private String frenchName;
        /**
         * Argument 4; empty for the last three constants and sometimes equal to key, as for
         * Alphabet and Flags.
         */
        private String singularKey;
        /**
         * Argument 5; empty for the 12 constants from SummerTime to CompoundWords, otherwise a
         * lower-case string such as "colors" or "days_of_week".
         */
        private String key;
        /**
         * Argument 6, e.g. "Los colores" for Colors.
         */
        private String spanishName;
        /**
         * Argument 7; non-empty in every constant, including PairOfPictures where argument 3 is
         * empty.
         */
        private String frenchAltName;
        /**
         * Argument 8.
         */
        private String arabicName;
        /**
         * Argument 9; can match the Malay slot, as "Warna" does for Colors.
         */
        private String indonesianName;
        /**
         * Argument 10.
         */
        private String russianName;
        /**
         * Argument 11, e.g. "Màu sắc" for Colors.
         */
        private String vietnameseName;
        /**
         * Argument 12, e.g. "die Farben" for Colors.
         */
        private String germanName;
        /**
         * Argument 13, e.g. "Cores" for Colors.
         */
        private String portugueseName;
        /**
         * Argument 14.
         */
        private String japaneseName;
        /**
         * Argument 15.
         */
        private String koreanName;
        /**
         * Argument 16, e.g. "i colori" for Colors.
         */
        private String italianName;
        /**
         * Argument 17, e.g. "Renkler" for Colors.
         */
        private String turkishName;
        /**
         * Argument 18; for Numbers it is "Nombor" while the Indonesian slot holds "Angka".
         */
        private String malayName;
        /**
         * Argument 19; in some constants this is the first comma-led line, in others the line
         * after it.
         */
        private String thaiName;
        /**
         * Argument 20, e.g. "Kolory" for Colors.
         */
        private String polishName;
        /**
         * Argument 21, e.g. "De kleuren" for Colors.
         */
        private String dutchName;
        /**
         * Argument 22, e.g. "Färger" for Colors.
         */
        private String swedishName;
        /**
         * Argument 23, e.g. "Culori" for Colors.
         */
        private String romanianName;
        /**
         * Argument 24.
         */
        private String hindiName;
        /**
         * Argument 25; casing is kept as passed, e.g. "barvy" for Colors.
         */
        private String czechName;
        /**
         * Argument 26; may equal the traditional slot, as for Alphabet.
         */
        private String chineseSimplifiedName;
        /**
         * Argument 27, directly after the simplified Chinese argument.
         */
        private String chineseTraditionalName;
        /**
         * Declared before greekName and norwegianName, yet fed from argument 32, so the field
         * order here does not give the argument order.
         */
        private String hebrewName;
        /**
         * Argument 29, between the Norwegian and Danish arguments.
         */
        private String greekName;
        /**
         * Argument 28, the first after the two Chinese arguments, although it is declared after
         * hebrewName and greekName here.
         */
        private String norwegianName;
        /**
         * Argument 30, e.g. "Farver" for Colors.
         */
        private String danishName;
        /**
         * Argument 31, e.g. "Värit" for Colors.
         */
        private String finnishName;
        /**
         * Argument 33.
         */
        private String bengaliName;
        /**
         * Argument 34.
         */
        private String ukrainianName;
        /**
         * Argument 35, the last constructor argument, e.g. "Színek" for Colors.
         */
        private String hungarianName;


        /**
         * Static fields of an enum are initialised after every constant has been built, so
         * values() here already returns all 65 constants in declaration order and list index
         * equals ordinal(); Kotlin's EnumEntries is a List, so the kotlin-stdlib library must be
         * present at runtime when this class loads.
         */
        private static final EnumEntries<Topic> lookup = EnumEntriesKt.enumEntries(values());

        /**
         * Enum constructors are implicitly private and run once per constant during class
         * initialisation, 65 times in declaration order; since 34 parameters are Strings, swapping
         * two arguments in a constant compiles silently and stores a translation in the wrong
         * field, and adding a language means adding a parameter here and an argument to every
         * constant.
         */
        Topic(int categoryId, String englishName, String frenchName, String singularKey
                , String key, String spanishName, String frenchAltName, String arabicName,
              String indonesianName, String russianName, String vietnameseName,
              String germanName, String portugueseName, String japaneseName, String koreanName,
              String italianName, String turkishName, String malayName, String thaiName
                , String polishName
                , String dutchName
                , String swedishName
                , String romanianName
                , String hindiName
                , String czechName
                , String chineseSimplifiedName
                , String chineseTraditionalName
                , String norwegianName
                , String greekName
                , String danishName
                , String finnishName
                , String hebrewName
                , String bengaliName
                , String ukrainianName
                , String hungarianName

        ) {
            // Each parameter is copied into the field with the same name; no assignment reads
            // another field, so their order here doesn't matter.
            this.categoryId = categoryId;
            this.englishName = englishName;
            this.frenchName = frenchName;
            this.singularKey = singularKey;
            this.key = key;
            this.spanishName = spanishName;
            this.frenchAltName = frenchAltName;
            this.arabicName = arabicName;
            this.indonesianName = indonesianName;
            this.russianName = russianName;
            this.vietnameseName = vietnameseName;
            this.germanName = germanName;
            this.portugueseName = portugueseName;
            this.japaneseName = japaneseName;
            this.koreanName = koreanName;
            this.italianName = italianName;
            this.turkishName = turkishName;
            this.malayName = malayName;
            this.thaiName = thaiName;
            this.polishName = polishName;
            this.dutchName = dutchName;
            this.swedishName = swedishName;
            this.romanianName = romanianName;
            this.hindiName = hindiName;
            this.czechName = czechName;
            this.chineseSimplifiedName = chineseSimplifiedName;
            this.chineseTraditionalName = chineseTraditionalName;
            // Stores argument 32 even though this assignment comes before those for the Greek and
            // Norwegian arguments.
            this.hebrewName = hebrewName;
            this.greekName = greekName;
            // Stores argument 28, the first parameter after the two Chinese ones.
            this.norwegianName = norwegianName;
            this.danishName = danishName;
            this.finnishName = finnishName;
            this.bengaliName = bengaliName;
            this.ukrainianName = ukrainianName;
            // Last assignment; once it runs every field holds a string literal from the constant,
            // so none is null, though several can be "".
            this.hungarianName = hungarianName;
        }

        /**
         * @return the romanianName
         */
        public final String getRomanianName() {
            // Returns argument 23 as passed; Shapes yields the two-word "Forme geometrice".
            return romanianName;
        }

        /**
         * @return the russianName
         */
        public final String getRussianName() {
            // Returns argument 10 as passed by the constant, e.g. "Цвета" for Colors.
            return russianName;
        }

        /**
         * @return the spanishName
         */
        public final String getSpanishName() {
            // Returns argument 6; the Spanish titles include articles, e.g. "Los colores", and the
            // value is returned exactly as stored.
            return spanishName;
        }

        /**
         * @return the swedishName
         */
        public final String getSwedishName() {
            // Returns argument 22, e.g. "Färger" for Colors and "Sommartid" for SummerTime.
            return swedishName;
        }

        /**
         * @return the thaiName
         */
        public final String getThaiName() {
            // Returns argument 19; for Colors that is "สี", passed just before the Polish
            // "Kolory".
            return thaiName;
        }

        /**
         * @return the englishName
         */
        public final String getEnglishName() {
            // Returns argument 2, which is a label and not the identifier: Sport gives "Sports",
            // so feeding this back into valueOf would throw IllegalArgumentException.
            return englishName;
        }

        /**
         * @return the turkishName
         */
        public final String getTurkishName() {
            // Returns argument 17, e.g. "Renkler" for Colors.
            return turkishName;
        }

        /**
         * @return the ukrainianName
         */
        public final String getUkrainianName() {
            // Returns argument 34, e.g. "Кольори" for Colors.
            return ukrainianName;
        }

        /**
         * @return the vietnameseName
         */
        public final String getVietnameseName() {
            // Returns argument 11, e.g. "Màu sắc" for Colors.
            return vietnameseName;
        }

        /**
         * @return the arabicName
         */
        public final String getArabicName() {
            // Returns argument 8, e.g. "الألوان" for Colors.
            return arabicName;
        }

        /**
         * @return the key
         */
        public final String getKey() {
            // Returns argument 5; every constant passes a literal, so this never returns null, but
            // it returns "" for the 12 constants from SummerTime to CompoundWords, and callers
            // must handle that case themselves.
            return key;
        }

        /**
         * @return the bengaliName
         */
        public final String getBengaliName() {
            // Returns argument 33, e.g. "রঙ" for Colors.
            return bengaliName;
        }

        /**
         * @return the chineseSimplifiedName
         */
        public final String getChineseSimplifiedName() {
            // Returns argument 26; for Colors it is "颜色", while for Alphabet it equals the
            // traditional value "字母".
            return chineseSimplifiedName;
        }

        /**
         * @return the chineseTraditionalName
         */
        public final String getChineseTraditionalName() {
            // Returns argument 27; for Colors "顏色", which differs from the simplified "颜色".
            return chineseTraditionalName;
        }

        /**
         * @return the czechName
         */
        public final String getCzechName() {
            // Returns argument 25 with its casing as stored, e.g. "barvy" for Colors but "Čísla"
            // for Numbers.
            return czechName;
        }

        /**
         * @return the norwegianName
         */
        public final String getNorwegianName() {
            // Returns argument 28, e.g. "farger" for Colors and "tall" for Numbers.
            return norwegianName;
        }

        /**
         * @return the dutchName
         */
        public final String getDutchName() {
            // Returns argument 21, e.g. "De kleuren" for Colors.
            return dutchName;
        }

        /**
         * @return the danishName
         */
        public final String getDanishName() {
            // Returns argument 30, e.g. "Farver" for Colors.
            return danishName;
        }

        /**
         * @return the frenchAltName
         */
        public final String getFrenchAltName() {
            // Returns argument 7, not argument 3: HealthyBreakfast gives "Le petit-déjeuner sain"
            // rather than "Petit-déjeuner sain", and PairOfPictures gives "Trouver la bonne image"
            // even though its argument 3 is "".
            return frenchAltName;
        }

        /**
         * @return the germanName
         */
        public final String getGermanName() {
            // Returns argument 12, e.g. "die Farben" for Colors and "Weihnachten" for Christmas.
            return germanName;
        }

        /**
         * @return the greekName
         */
        public final String getGreekName() {
            // Returns argument 29, e.g. "Χρώματα" for Colors.
            return greekName;
        }

        /**
         * @return the categoryId
         */
        public final int getCategoryId() {
            // Returns the primitive from argument 1, so it can't be null: 0 for ordinals 0 to 51
            // and 1 for ordinals 52 to 64, e.g. 1 for HealthyBreakfast.
            return categoryId;
        }

        /**
         * @return the finnishName
         */
        public final String getFinnishName() {
            // Returns argument 31, e.g. "Värit" for Colors.
            return finnishName;
        }

        /**
         * @return the hindiName
         */
        public final String getHindiName() {
            // Returns argument 24, e.g. "रंग" for Colors.
            return hindiName;
        }

        /**
         * @return the hungarianName
         */
        public final String getHungarianName() {
            // Returns argument 35, the last one, e.g. "Színek" for Colors.
            return hungarianName;
        }

        /**
         * @return the singularKey
         */
        public final String getSingularKey() {
            // Returns argument 4; it is "" for PairOfPictures, PluralNouns and CompoundWords, and
            // equals getKey() for Alphabet and Flags.
            return singularKey;
        }

        /**
         * @return the indonesianName
         */
        public final String getIndonesianName() {
            // Returns argument 9; for Colors it is "Warna", the same text as getMalayName().
            return indonesianName;
        }

        /**
         * @return the italianName
         */
        public final String getItalianName() {
            // Returns argument 16, e.g. "i colori" for Colors.
            return italianName;
        }

        /**
         * @return the japaneseName
         */
        public final String getJapaneseName() {
            // Returns argument 14, e.g. "いろ" for Colors.
            return japaneseName;
        }

        /**
         * @return the koreanName
         */
        public final String getKoreanName() {
            // Returns argument 15, e.g. "색깔" for Colors.
            return koreanName;
        }

        /**
         * @return the malayName
         */
        public final String getMalayName() {
            // Returns argument 18; for Numbers it is "Nombor", while the Indonesian value is
            // "Angka".
            return malayName;
        }

        /**
         * @return the hebrewName
         */
        public final String getHebrewName() {
            // Returns argument 32, e.g. "צבעים" for Colors, though the field is declared before
            // the Greek and Norwegian ones.
            return hebrewName;
        }

        /**
         * @return the polishName
         */
        public final String getPolishName() {
            // Returns argument 20, e.g. "Kolory" for Colors.
            return polishName;
        }

        /**
         * @return the portugueseName
         */
        public final String getPortugueseName() {
            // Returns argument 13, e.g. "Cores" for Colors and "Verão" for SummerTime.
            return portugueseName;
        }

    }
