-- Tables of the demo; run by the INIT clause of the URL in db.properties on every connect.
create table if not exists kunde (kunr integer not null primary key, code varchar(8) not null, name varchar(25) not null,
  strasse varchar(30), land varchar(3), plz varchar(9), ort varchar(30), telefon varchar(15),
  typ char(1), kredit decimal(16,2));
create table if not exists artikel (artnr integer not null primary key, gruppe varchar(8) not null, bezeichnung varchar(30) not null,
  preis decimal(16,2) not null, istbestand integer, sollbestand integer, autobestell boolean);
create table if not exists auftrag (aufnr integer not null primary key, datum date not null,
  kunr integer not null references kunde(kunr), bemerkung varchar(80), summe decimal(16,2),
  addbearb varchar(10), adddatum timestamp, modbearb varchar(10), moddatum timestamp);
create table if not exists position (aufnr integer not null references auftrag(aufnr), artnr integer not null references artikel(artnr),
  anzahl smallint, einzelpreis decimal(16,2), gesamtpreis decimal(16,2), primary key (aufnr, artnr));
