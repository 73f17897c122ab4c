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
