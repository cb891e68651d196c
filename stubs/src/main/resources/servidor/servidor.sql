-- Tables that only the Pdv Server stand-in keeps (DAOs of DbType.APENAS_SERVIDOR), beside the
-- catalogue schema of the PDV (sql/pdvCad.sql). Same conventions: columns carry the entity field
-- names, enums their codigo, dates milliseconds, booleans 0/1.

create table cargagerada (
	id integer primary key,
	lojaId integer,
	dataHora datetime,
	md5 varchar(32)
);

create table contravale (
	id integer primary key,
	codigo bigint,
	finalizadoraValorId bigint,
	cpfCnpj varchar(14),
	valor numeric(15,2),
	dataHoraCriacao datetime,
	dataExpiracao datetime,
	vendaIdUtilizacao bigint
);

create table pedido (
	id integer primary key,
	dataHora datetime,
	cpfCnpj varchar(20),
	nomeCliente varchar(255),
	situacao integer,
	codigoAuxiliar bigint,
	referenciaId integer,
	operadorId integer,
	desconto numeric(15,4),
	acrescimo numeric(15,4),
	tabelaPrecoId integer
);

create table pedidoitem (
	id integer primary key,
	pedidoId bigint,
	mercadoriaId integer,
	codigoInformado varchar(255),
	descricaoMercadoria varchar(255),
	qtde numeric(15,4),
	valorTotal numeric(15,4),
	desconto numeric(15,4),
	acrescimo numeric(15,4),
	cancelado boolean,
	codigoIntegracao integer,
	vendedorId integer
);

create table pedidoloja (
	id integer primary key,
	pedidoId bigint,
	lojaId integer
);

create table vasilhame (
	id integer primary key,
	dataHora datetime,
	operadorId integer
);

create table vasilhameitem (
	id integer primary key,
	vasilhameId integer,
	mercadoriaId integer,
	qtde integer,
	qtdeUtilizada integer,
	dataHoraUtilizada datetime,
	dataHoraCancelado datetime,
	operadorIdCancelado integer
);

create table tituloaberto (
	id integer primary key,
	cpfCnpj varchar(14),
	codigoCliente varchar(20),
	nomeCliente varchar(255),
	numeroDocumento varchar(255),
	dataEmissao datetime,
	dataVencimento datetime,
	valor numeric(15,2),
	juro numeric(15,2),
	valorRecebido numeric(15,2)
);
