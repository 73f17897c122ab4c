-- Procaisse database, created on the first start (H2 or MariaDB)

CREATE TABLE people (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    card VARCHAR(255),
    role VARCHAR(10) NOT NULL,
    counter INT DEFAULT 0 NOT NULL
);

CREATE TABLE taxes (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    rate DOUBLE NOT NULL
);

CREATE TABLE caisse (
    id INT AUTO_INCREMENT PRIMARY KEY,
    token VARCHAR(255) NOT NULL,
    date_open DATETIME,
    date_close DATETIME,
    fond_caisse DOUBLE DEFAULT 0 NOT NULL,
    fond_close DOUBLE DEFAULT 0 NOT NULL,
    ouverte BOOLEAN DEFAULT FALSE NOT NULL,
    user_open INT,
    user_close INT
);

CREATE TABLE customers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE addresses (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_id BIGINT,
    address VARCHAR(255),
    lat DOUBLE,
    lon DOUBLE
);

INSERT INTO people (name, card, role) VALUES ('Administrateur', '0000', '1');
INSERT INTO people (name, card, role) VALUES ('Borne', '123666', '2');

INSERT INTO taxes (name, rate) VALUES ('TVA 5,5 %', 0.055);
INSERT INTO taxes (name, rate) VALUES ('TVA 10 %', 0.1);
INSERT INTO taxes (name, rate) VALUES ('TVA 20 %', 0.2);

-- Tickets. status: 'paid', 'pending' (waiting to be paid), 'cancel', 'Refund'.
-- synchronized: the ticket was sent to the online statistics.
CREATE TABLE tickets (
    id VARCHAR(40) PRIMARY KEY,
    ticketid INT NOT NULL,
    numero_order INT NOT NULL,
    num_order_kitchen INT DEFAULT -1 NOT NULL,
    caisse VARCHAR(255),
    date_ticket DATETIME NOT NULL,
    date_paid DATETIME,
    last_update DATETIME,
    user_id VARCHAR(40),
    user_name VARCHAR(255),
    type VARCHAR(40),
    status VARCHAR(20) NOT NULL,
    paid BOOLEAN DEFAULT FALSE NOT NULL,
    closed BOOLEAN DEFAULT FALSE NOT NULL,
    id_table INT DEFAULT -1 NOT NULL,
    bipper VARCHAR(40),
    customer_id INT DEFAULT 0 NOT NULL,
    name_customer VARCHAR(255),
    address INT DEFAULT -1 NOT NULL,
    source_order VARCHAR(40),
    origine VARCHAR(40),
    discount DOUBLE DEFAULT 0 NOT NULL,
    type_discount VARCHAR(20) DEFAULT 'pourcentage' NOT NULL,
    total DOUBLE DEFAULT 0 NOT NULL,
    synchronized BOOLEAN DEFAULT FALSE NOT NULL
);

-- line: position of the line in the ticket; product_id -1 for a line without product ("Divers")
CREATE TABLE ticket_lines (
    ticket_id VARCHAR(40) NOT NULL,
    line INT NOT NULL,
    product_id INT DEFAULT -1 NOT NULL,
    name VARCHAR(255),
    multiply DOUBLE NOT NULL,
    price DOUBLE NOT NULL,
    price_product DOUBLE NOT NULL,
    discount DOUBLE DEFAULT 0 NOT NULL,
    tax_rate DOUBLE NOT NULL,
    ht_amount DOUBLE,
    tax_amount DOUBLE,
    menu BOOLEAN DEFAULT FALSE NOT NULL,
    diver BOOLEAN DEFAULT FALSE NOT NULL,
    next BOOLEAN DEFAULT FALSE NOT NULL,
    paid BOOLEAN DEFAULT FALSE NOT NULL,
    free BOOLEAN DEFAULT FALSE NOT NULL,
    unit_product VARCHAR(20),
    units_paid DOUBLE DEFAULT 0 NOT NULL,
    printer_id INT DEFAULT -1 NOT NULL,
    printer_label INT DEFAULT -1 NOT NULL,
    numero_line INT DEFAULT 0 NOT NULL,
    type_update VARCHAR(40),
    place_served VARCHAR(40),
    time_served VARCHAR(40),
    id_dessert INT DEFAULT -1 NOT NULL,
    PRIMARY KEY (ticket_id, line)
);

-- the options of a line, read with OptionItemOrder.getSerializerRead() (columns id .. shift_option in that order)
CREATE TABLE ticket_line_options (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    line INT NOT NULL,
    id_carte INT DEFAULT 0 NOT NULL,
    name_carte VARCHAR(255),
    id_product INT DEFAULT 0 NOT NULL,
    name_product VARCHAR(255),
    supplement INT DEFAULT 0 NOT NULL,
    name_supplement VARCHAR(255),
    number_option INT DEFAULT 0 NOT NULL,
    is_bold BOOLEAN,
    price DOUBLE,
    index_carte INT DEFAULT 0 NOT NULL,
    number_free INT DEFAULT 0 NOT NULL,
    separate BOOLEAN DEFAULT FALSE NOT NULL,
    multiple BOOLEAN DEFAULT FALSE NOT NULL,
    weight VARCHAR(40),
    display_free BOOLEAN DEFAULT FALSE NOT NULL,
    id_groupe_option INT DEFAULT 0 NOT NULL,
    force_free BOOLEAN DEFAULT FALSE NOT NULL,
    printer INT DEFAULT -1 NOT NULL,
    shift_option INT DEFAULT 0 NOT NULL
);

-- total: the part of the ticket paid; paid: the amount handed over
CREATE TABLE payments (
    id VARCHAR(40) PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    name VARCHAR(40) NOT NULL,
    total DOUBLE NOT NULL,
    paid DOUBLE NOT NULL,
    transfer_num VARCHAR(255),
    customer_id INT DEFAULT 0 NOT NULL,
    date_payment DATETIME NOT NULL
);

-- the ticket restaurant codes already used (24 digits)
CREATE TABLE tickets_resto (
    num VARCHAR(24) PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    amount DOUBLE NOT NULL,
    date_used DATETIME NOT NULL
);

-- Products and their ingredients (read by the payment, the printing and the kiosk)
CREATE TABLE products (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description VARCHAR(1024),
    path VARCHAR(255),
    ref_web VARCHAR(255),
    price_sell DOUBLE DEFAULT 0 NOT NULL,
    price_buy DOUBLE DEFAULT 0 NOT NULL,
    tax_category INT DEFAULT 0 NOT NULL,
    menu BOOLEAN DEFAULT FALSE NOT NULL,
    sold_out BOOLEAN DEFAULT FALSE NOT NULL,
    option_free INT DEFAULT 0 NOT NULL,
    printer_id INT DEFAULT -1 NOT NULL,
    printer_label INT DEFAULT -1 NOT NULL,
    display_kitchen INT DEFAULT -1 NOT NULL,
    moment BOOLEAN DEFAULT FALSE NOT NULL,
    additionnal BOOLEAN DEFAULT FALSE NOT NULL
);

-- an item of an option group or an ingredient
CREATE TABLE supplement_items (
    id INT AUTO_INCREMENT PRIMARY KEY,
    id_supplement INT DEFAULT 0 NOT NULL,
    name VARCHAR(255) NOT NULL,
    price DOUBLE DEFAULT 0 NOT NULL,
    path VARCHAR(255),
    ref_web VARCHAR(255),
    alias_kitchen VARCHAR(255),
    send_color BOOLEAN DEFAULT FALSE NOT NULL,
    number_flame INT DEFAULT 0 NOT NULL,
    borne BOOLEAN DEFAULT TRUE NOT NULL
);

CREATE TABLE product_ingredients (
    product_id INT NOT NULL,
    item_id INT NOT NULL,
    PRIMARY KEY (product_id, item_id)
);

-- NF525: one document number per saved ticket (increasing)
CREATE TABLE documents (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    type_document VARCHAR(40) NOT NULL,
    date_document DATETIME NOT NULL
);

-- NF525: total of a ticket at one VAT rate
CREATE TABLE total_tax (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    document_id INT NOT NULL,
    line INT NOT NULL,
    rate DOUBLE NOT NULL,
    total_ttc DOUBLE NOT NULL,
    total_ht DOUBLE NOT NULL,
    total_tva DOUBLE NOT NULL,
    date_tax DATETIME NOT NULL
);

-- NF525: total of the payments of a ticket
CREATE TABLE total_encaissement (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    document_id INT NOT NULL,
    total DOUBLE NOT NULL,
    date_encaissement DATETIME NOT NULL
);

-- NF525: one row per line of a ticket; reduction: the discount of the ticket
CREATE TABLE norm_lines (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    document_id INT NOT NULL,
    product_id INT NOT NULL,
    name VARCHAR(255),
    quantity DOUBLE NOT NULL,
    price DOUBLE NOT NULL,
    total_ttc DOUBLE NOT NULL,
    total_ht DOUBLE NOT NULL,
    rate DOUBLE NOT NULL,
    reduction DOUBLE DEFAULT 0 NOT NULL,
    date_line DATETIME NOT NULL
);

-- NF525: one row per payment of a ticket
CREATE TABLE ticket_payment_norm (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    document_id INT NOT NULL,
    name VARCHAR(40) NOT NULL,
    total DOUBLE NOT NULL,
    date_payment DATETIME NOT NULL
);

-- NF525: grand total of a ticket and the perpetual cumul of the grand totals; tva5/10/20: total TTC at each rate
CREATE TABLE grand_total_ticket (
    id VARCHAR(40) PRIMARY KEY,
    ticket_id VARCHAR(40) NOT NULL,
    document_id INT NOT NULL,
    date_total DATETIME NOT NULL,
    total DOUBLE NOT NULL,
    cumul DOUBLE NOT NULL,
    type_operation VARCHAR(40) NOT NULL,
    tva5 DOUBLE DEFAULT 0 NOT NULL,
    tva10 DOUBLE DEFAULT 0 NOT NULL,
    tva20 DOUBLE DEFAULT 0 NOT NULL,
    reduction DOUBLE DEFAULT 0 NOT NULL
);

-- NF525: header of a document (EnteteInfo). Read in this order by EnteteInfo.getSerializerRead():
-- id, numDoc, versionSoft, nbPrint, company, address, zipCode, city, country, siret, codeNAF, tvaIntra,
-- timestampGDH, typeOperation, nb_lines, ticket, header, footr, statutTicket, signature
-- then, for getSerializerReadWithGrandTotal(), grand_total_ticket's id, ticket_id, date_total, total, cumul,
-- type_operation, tva5, tva10, tva20 and the header's signature.
-- signature: SHA-256 of getEmprinteWithoutPreviousSignature() + ',' + the signature of the previous header ('' for the first).
CREATE TABLE entete (
    id VARCHAR(40) PRIMARY KEY,
    numDoc VARCHAR(20) NOT NULL,
    versionSoft VARCHAR(20),
    nbPrint INT DEFAULT 0 NOT NULL,
    company VARCHAR(255),
    address VARCHAR(255),
    zipCode VARCHAR(20),
    city VARCHAR(255),
    country VARCHAR(255),
    siret VARCHAR(40),
    codeNAF VARCHAR(20),
    tvaIntra VARCHAR(40),
    timestampGDH DATETIME NOT NULL,
    typeOperation VARCHAR(40) NOT NULL,
    nb_lines INT DEFAULT 0 NOT NULL,
    ticket VARCHAR(40) NOT NULL,
    header VARCHAR(1024),
    footr VARCHAR(1024),
    statutTicket VARCHAR(20),
    signature VARCHAR(255) NOT NULL,
    document_id INT NOT NULL
);

-- credit notes ("avoir"): bar code of 14 digits, the number (8) then the amount in cents (6);
-- ticket_id: the ticket that gave it (null for a code read at the till that was not in the database)
CREATE TABLE tickets_avoir (
    id INT AUTO_INCREMENT PRIMARY KEY,
    bar_code VARCHAR(14) NOT NULL UNIQUE,
    name VARCHAR(40),
    amount DOUBLE NOT NULL,
    expiration_date DATETIME NOT NULL,
    used BOOLEAN DEFAULT FALSE NOT NULL,
    ticket_id VARCHAR(40),
    date_creation DATETIME NOT NULL
);

CREATE TABLE display_kitchens (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    ip VARCHAR(255)
);

-- the Qoodos account (one row, id 1)
CREATE TABLE qoodos (
    id INT PRIMARY KEY,
    username VARCHAR(255),
    password VARCHAR(255),
    device_id VARCHAR(255)
);

-- printers: id 1 is the receipt printer (number = copies of a receipt); ip is "host" (port 9100) or "host:port";
-- label = a label printer
CREATE TABLE printers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    ip VARCHAR(255),
    number INT DEFAULT 1 NOT NULL,
    label BOOLEAN DEFAULT FALSE NOT NULL
);

-- the company printed on the NF525 receipts (one row)
CREATE TABLE marque_nf (
    id INT AUTO_INCREMENT PRIMARY KEY,
    company VARCHAR(255),
    adresse1 VARCHAR(255),
    zip_code VARCHAR(20),
    city VARCHAR(255),
    country VARCHAR(255),
    siret VARCHAR(50),
    code_naf VARCHAR(20),
    intra_tva VARCHAR(50),
    email VARCHAR(255),
    tel VARCHAR(50)
);

-- NF525 duplicates of a ticket, numbered per ticket and document type
CREATE TABLE duplicata (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id INT,
    id_ticket VARCHAR(255) NOT NULL,
    type VARCHAR(50) NOT NULL,
    id_user INT,
    num_doc INT,
    impression_number BIGINT NOT NULL,
    date_print TIMESTAMP NOT NULL
);

-- every print made: kind "TICKET", "DUPLICATA", "Commande", "Ticket avoir", "Ticket cuisine", "Etiquette"
CREATE TABLE prints (
    id INT AUTO_INCREMENT PRIMARY KEY,
    id_ticket VARCHAR(255),
    numero_order INT,
    type VARCHAR(50) NOT NULL,
    date_print TIMESTAMP NOT NULL
);

INSERT INTO printers (name, ip, number) VALUES ('Caisse', '127.0.0.1', 1);

-- Online statistics: the account of this installation (one row)
CREATE TABLE keen_user (
    keen_id VARCHAR(255) NOT NULL
);

-- Kiosk catalogue. categories: parent_id NULL for a top category; moment: a category "du moment"
CREATE TABLE categories (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    path VARCHAR(255),
    parent_id INT,
    position INT DEFAULT 0 NOT NULL,
    moment BOOLEAN DEFAULT FALSE NOT NULL
);

-- the products of each category, in order
CREATE TABLE products_cat (
    product_id INT NOT NULL,
    category_id INT NOT NULL,
    position INT DEFAULT 0 NOT NULL,
    PRIMARY KEY (product_id, category_id)
);

-- option groups; has_options: min_options/max_options apply; free_able: its paying items count in the product's
-- option_free free options; borne: shown at the kiosk
CREATE TABLE supplements (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    path VARCHAR(255),
    color VARCHAR(20),
    has_options BOOLEAN DEFAULT FALSE NOT NULL,
    min_options INT DEFAULT 0 NOT NULL,
    max_options INT DEFAULT 0 NOT NULL,
    free_able BOOLEAN DEFAULT FALSE NOT NULL,
    is_bold BOOLEAN DEFAULT FALSE NOT NULL,
    separate BOOLEAN DEFAULT FALSE NOT NULL,
    printer INT DEFAULT -1 NOT NULL,
    shift_option INT DEFAULT 0 NOT NULL,
    display_screen_sorti BOOLEAN DEFAULT FALSE NOT NULL,
    borne BOOLEAN DEFAULT TRUE NOT NULL
);

CREATE TABLE product_supplements (
    product_id INT NOT NULL,
    supplement_id INT NOT NULL,
    position INT DEFAULT 0 NOT NULL,
    PRIMARY KEY (product_id, supplement_id)
);

-- the courses ("cartes") of a menu product, and the products of each course with the price they add to the menu
CREATE TABLE cartes (
    id INT AUTO_INCREMENT PRIMARY KEY,
    product_id INT NOT NULL,
    name VARCHAR(255) NOT NULL,
    index_carte INT DEFAULT 0 NOT NULL,
    ref_web VARCHAR(255)
);

CREATE TABLE carte_products (
    carte_id INT NOT NULL,
    product_id INT NOT NULL,
    price DOUBLE DEFAULT 0 NOT NULL,
    position INT DEFAULT 0 NOT NULL,
    PRIMARY KEY (carte_id, product_id)
);

-- advertising photos of the kiosk (the first one heads its pages), files under images/photosPub of the data folder
CREATE TABLE photos_pub (
    id INT AUTO_INCREMENT PRIMARY KEY,
    path VARCHAR(255) NOT NULL,
    position INT DEFAULT 0 NOT NULL
);


-- the rights of the users: '3' cancels a ticket in the ticket recall
CREATE TABLE permissions (
    people_id INT NOT NULL,
    permission VARCHAR(10) NOT NULL,
    PRIMARY KEY (people_id, permission)
);

INSERT INTO permissions (people_id, permission) VALUES (1, '3');

-- why and by whom a ticket was cancelled; refund_id: the refund ticket of a paid ticket
CREATE TABLE ticket_cancels (
    ticket_id VARCHAR(40) PRIMARY KEY,
    refund_id VARCHAR(40),
    reason VARCHAR(1024) NOT NULL,
    user_id INT NOT NULL,
    date_cancel DATETIME NOT NULL
);

-- cash taken out of a till (shown as "Sortie" in its cash float view)
CREATE TABLE courses (
    id INT AUTO_INCREMENT PRIMARY KEY,
    caisse VARCHAR(255) NOT NULL,
    date_course DATETIME NOT NULL,
    amount DOUBLE NOT NULL
);
