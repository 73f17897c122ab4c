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
