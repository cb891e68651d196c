-- Movement database template (pdvMov.db) of the PDV: one table per entity stored by a MOVIMENTO
-- DAO. Columns carry the entity field names; ids are the keys the PDV generates, enums are stored
-- as their codigo, dates as milliseconds, booleans as 0/1. user_version is the application
-- version (3.12.13 gives 31213) that DaoContextDesktopImpl compares with this template.

create table venda (
	id integer primary key,
	pdvId integer,
	operadorId integer,
	vendedorId integer,
	dataHora datetime,
	coo integer,
	cooCancelado integer,
	situacao integer,
	cpfCnpj varchar(20),
	cpfCnpjCliente varchar(20),
	nome varchar(255),
	rgCliente varchar(30),
	dataNascimentoCliente datetime,
	dadosComplementar text,
	tabelaPrecoId integer
);

create table vendaitem (
	id integer primary key,
	vendaId integer,
	mercadoriaId integer,
	numItem integer,
	codigoInformado varchar(255),
	compostoInformado varchar(255),
	qtdeComposicao numeric(15,4),
	qtde numeric(15,4),
	valorTotal numeric(15,4),
	valorUnitarioDisplay numeric(15,4),
	cancelado boolean,
	mercadoriaOferta boolean,
	pedidoComanda integer,
	vendedorId integer,
	tabelaPrecoId integer,
	tabelaPrecoIdAnterior integer,
	elementoPrincipalId integer,
	vendaItemAssociadoId integer,
	dispositivoEntrada integer,
	ncm varchar(20),
	extIpi varchar(10),
	origem integer,
	cest varchar(20),
	cfop varchar(10),
	csosn varchar(5),
	cstIcms varchar(5),
	aliqIcms numeric(15,4),
	aliqIcmsOriginal numeric(15,4),
	bcIcms numeric(15,4),
	vrIcms numeric(15,4),
	redBaseIcms numeric(15,4),
	aliqFCP numeric(15,4),
	cstPis varchar(5),
	aliqPis numeric(15,4),
	aliqPisValor numeric(15,4),
	bcPis numeric(15,4),
	vrPis numeric(15,4),
	cstCofins varchar(5),
	aliqCofins numeric(15,4),
	aliqCofinsValor numeric(15,4),
	bcCofins numeric(15,4),
	vrCofins numeric(15,4),
	vrTribAproxNacionalFederal numeric(15,4),
	vrTribAproxImportadosFederal numeric(15,4),
	vrTribAproxEstadual numeric(15,4),
	vrTribAproxMunicipal numeric(15,4)
);

create table vendaitemcompvalor (
	id integer primary key,
	vendaItemId integer,
	tipoComplemento integer,
	valor numeric(15,4),
	percentual numeric(15,4),
	qtde numeric(15,4),
	dadosComplementar varchar(255)
);

create table vendaitemelemento (
	id integer primary key,
	vendaItemId integer,
	elementoId integer,
	qtde integer,
	valorTotal numeric(15,4),
	valorUnitario numeric(15,4)
);

create table vendaitemvasilhame (
	id integer primary key,
	vendaItemId integer,
	vasilhameItemId integer,
	qtdeUtilizada integer
);

create table vendapedido (
	id integer primary key,
	pedidoId integer,
	vendaId integer,
	pedidoComanda integer
);

create table vendasatnfce (
	id integer primary key,
	vendaId integer,
	situacao integer,
	arqCFeSAT blob,
	chaveCFe varchar(60),
	dataHoraEmissaoCFe datetime,
	valorEmitidoCFe numeric(15,4),
	cpfCNPJEmitidoCFe varchar(20),
	assinaturaQRCODECFe blob,
	statusRetornoSefaz integer,
	protocoloRetornoSefaz varchar(60),
	mensagemRetornoSefaz varchar(1000),
	nSerieSat integer,
	tipoAmbiente integer,
	nNf integer,
	urlChave varchar(255)
);

create table finalizadoravalor (
	id integer primary key,
	vendaId integer,
	outrasOperacoesId integer,
	finalizadoraId integer,
	numItem integer,
	valor numeric(15,4),
	desconto numeric(15,4),
	descontoPercentual numeric(15,4),
	juro numeric(15,4),
	juroPercentual numeric(15,4),
	valorTroco numeric(15,4),
	saldo numeric(15,4),
	vencimento datetime,
	cancelado boolean,
	pago boolean,
	viaCancelamento1 text,
	viaCancelamento2 text
);

create table finalizadoravalordoc (
	id integer primary key,
	finalizadoraValorId integer,
	docTipo integer,
	valor text
);

create table finalizadoravalorparcela (
	id integer primary key,
	finalizadoraValorId integer,
	parcela integer,
	dataVencimento datetime,
	valor numeric(15,4)
);

create table liberacao (
	id integer primary key,
	referenciaId integer,
	pdvId integer,
	dataHora datetime,
	liberadorId integer,
	operadorId integer,
	historicoId integer,
	tipo integer,
	complemento varchar(1000)
);

create table logsincronizacao (
	id integer primary key,
	idReferencia integer,
	pdvId integer,
	tipo integer,
	logTexto text,
	dataHora datetime,
	conteudo blob
);

create table outrasoperacoes (
	id integer primary key,
	pdvId integer,
	operadorId integer,
	coo integer,
	dataHora datetime,
	cpfCnpj varchar(20),
	cliente varchar(255),
	nome varchar(255),
	desconto numeric(15,4),
	acrescimo numeric(15,4),
	situacao integer,
	tipo integer
);

create table outrasoperacoesitem (
	id integer primary key,
	outrasOperacoesId integer,
	documento text
);

create table pdvlocal (
	id integer primary key,
	status integer,
	pdvId integer,
	vendaAtivaId integer,
	dataFiscal datetime,
	dataFinanceira datetime,
	operadorAtivoId integer,
	ultimaCarga datetime,
	validadeLicenca datetime,
	utilizaFiscalLicenca boolean,
	utilizaTefLicenca boolean,
	workCookie text,
	ctxCpfCnpjCliente varchar(20),
	ctxRgCliente varchar(30),
	ctxNomeCliente varchar(255),
	ctxDataNascimentoCliente datetime,
	ctxConsultaCRM boolean,
	ctxImprimeCupom boolean,
	ctxUtilizaCpfCnpjNota integer,
	ultimoPesoSelf numeric(15,4),
	taraPesoSelf numeric(15,4),
	ctxCpfCnpj varchar(20),
	ctxTabelaPrecoId integer,
	ctxTransacaoId varchar(255),
	ultimaSessaoSat integer,
	cnpjLojaValidacao varchar(20),
	ctxEmailCliente varchar(255)
);

create table pdvvalor (
	id integer primary key,
	dataHora datetime,
	tipo integer,
	pdvId integer,
	finalizadoraId integer,
	autorizadorId integer,
	operadorId integer,
	valor numeric(15,4),
	coo integer,
	historicoId integer
);

create index venda_datahora on venda (dataHora);
create index vendaitem_vendaid on vendaitem (vendaId);
create index vendaitemcompvalor_vendaitemid on vendaitemcompvalor (vendaItemId);
create index vendasatnfce_vendaid on vendasatnfce (vendaId);
create index finalizadoravalor_vendaid on finalizadoravalor (vendaId);
create index finalizadoravalordoc_finalizadoravalorid on finalizadoravalordoc (finalizadoraValorId);
create index liberacao_referenciaid on liberacao (referenciaId);
create index pdvvalor_pdvid on pdvvalor (pdvId, dataHora);

PRAGMA user_version = 31213;
