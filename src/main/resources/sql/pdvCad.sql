-- Catalogue database (pdvCad.db) of the PDV: one table per entity read by a CADASTRO DAO.
-- Columns carry the entity field names; enums are stored as their codigo, dates as
-- milliseconds, booleans as 0/1 and id lists as comma-separated text.

create table bandeira (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	bins varchar(4000)
);

create table categoriamercadoria (
	id integer primary key,
	descricao varchar(255),
	paiId integer,
	lojasId varchar(255),
	pdvsId varchar(255),
	combo boolean,
	mercadoriaId integer,
	elementoId integer
);

create table cliente (
	id integer primary key,
	codigo varchar(255),
	nomeFantasia varchar(255),
	cpfCnpj varchar(255),
	nroCartao varchar(255),
	dependente1 varchar(255),
	dependente2 varchar(255),
	dependente3 varchar(255),
	logradouro varchar(255),
	numero varchar(255),
	complemento varchar(255),
	bairro varchar(255),
	municipio varchar(255),
	telefone varchar(255),
	tabelaPrecoId integer
);

create table clienteloja (
	id integer primary key,
	clienteId integer,
	lojaId integer
);

create table configs (
	id integer primary key,
	lojaId integer,
	pdvId integer,
	config varchar(255),
	valor text
);

create table configservico (
	id integer primary key,
	tipoServico integer,
	ativo boolean,
	lojaId integer,
	jsonConfigs text,
	ordenacao integer,
	classeConfig varchar(255)
);

create table configservicopdv (
	id integer primary key,
	configServicoId integer,
	pdvId integer
);

create table credenciadoratef (
	id integer primary key,
	descricao varchar(255),
	cnpj varchar(255),
	codigoSat varchar(255)
);

create table credenciadoratefitem (
	id integer primary key,
	credenciadoraTEFId integer,
	tipoTEF integer,
	rede integer,
	bandeira integer
);

create table cupompromocional (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	ativo boolean,
	dataInicial datetime,
	dataFinal datetime,
	tipoPontuacao integer,
	tipoIdentificacaoCliente integer,
	divisorValor numeric(15,4),
	valorMinimoVenda numeric(15,4),
	quantidadeMaximaCupons integer,
	multiplicadorIdentificado integer,
	textoCupom text,
	quantidadeMinimaMerc integer,
	quantidadeImpressao integer,
	mensagemPossuiCupom text
);

create table cupompromocionalloja (
	id integer primary key,
	cupomPromocionalId integer,
	lojaId integer
);

create table cupompromocionalmerc (
	id integer primary key,
	cupomPromocionalId integer,
	mercadoriaId integer
);

create table elemento (
	id integer primary key,
	descricao varchar(255),
	tipo integer,
	mercadoriaId integer,
	filhosId varchar(255),
	setorImpressaoId integer
);

create table elementopreco (
	id integer primary key,
	elementoId integer,
	lojaId integer,
	valor numeric(15,4)
);

create table finalizadora (
	id integer primary key,
	codigo integer,
	codigoIntegracao integer,
	tipo integer,
	descricao varchar(255),
	tipoTEF integer,
	valorMinimo numeric(15,4),
	finalizadoraTrocoId integer,
	solicitaLiberacaoTroco boolean,
	valorMaximoTrocoSemLiberacao numeric(15,4),
	bloqueiaEmCupomDesconto boolean,
	liberadaEmOperacoesVenda boolean,
	liberadaEmOperacoesRec boolean,
	proibeParaTabelasPrecos varchar(255),
	descontoPermitidoSemLiberacao numeric(15,4),
	modoSangria integer,
	valorAvisoSangria numeric(15,4),
	valorBloqueioSangria numeric(15,4),
	sangriaDetalhada boolean,
	porcentagemLimiteSangria numeric(15,4),
	reutilizaIdentInicioCupom boolean,
	moduloAutorizador integer,
	utilizaCodCliAutorizador boolean,
	utilizaSenhaCliAutorizador boolean,
	liberaClienteBloqueado boolean,
	imprimeNome boolean,
	imprimeSaldo boolean,
	imprimeEndereco boolean,
	abreGaveta boolean,
	imprimeCheque boolean,
	solicitaLeituraCMC7 integer,
	permiteTroca boolean,
	textoAdicional text,
	viasComprovante integer,
	utilizaTEF boolean,
	sugereValor boolean,
	finalizadoraComprovante integer,
	exibeSaldoEmTela boolean,
	desconsideraDadosCrm boolean,
	exibeQrCodeTela boolean,
	tipoDesconto integer,
	tipoDescontoValue varchar(255),
	bandeiraId integer,
	configServicoId integer
);

create table finalizadoradoc (
	id integer primary key,
	finalizadoraId integer,
	tipo integer,
	descricao varchar(255),
	identificadorCliente boolean,
	tamanho integer,
	obrigatorio boolean,
	valorMinimo varchar(255),
	valorMaximo varchar(255),
	valorPadrao varchar(255),
	imprimeCupom boolean,
	nomeCampoIntegracao varchar(255),
	opcoes text
);

create table finalizadoradocdisp (
	id integer primary key,
	finalizadoraDocId integer,
	dispositivo integer
);

create table grupofiscal (
	id integer primary key,
	codigo integer,
	descricao varchar(255)
);

create table grupopromocaoitem (
	id integer primary key,
	grupoPromocaoId integer,
	mercadoriaId integer
);

create table grupousuario (
	id integer primary key,
	descricao varchar(255),
	limiteDesconto numeric(15,4),
	tipo integer
);

create table grupousuariooperacao (
	id integer primary key,
	grupoUsuarioId integer,
	operacao integer
);

create table historico (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	tipo integer
);

create table loja (
	id integer primary key,
	codigo integer,
	sigla varchar(255),
	nomeFantasia varchar(255),
	razaoSocial varchar(255),
	cnpj varchar(255),
	ie varchar(255),
	im varchar(255),
	logradouro varchar(255),
	numero varchar(255),
	complemento varchar(255),
	bairro varchar(255),
	municipio varchar(255),
	codigoMunicipio integer,
	uf integer,
	cep varchar(255),
	telefone varchar(255),
	logotipo text,
	grupoFiscalIcmsId integer,
	grupoFiscalPCId integer,
	regimeTributario integer,
	vendeMercadoriaIndustrializada boolean
);

create table mapeamentotecla (
	id integer primary key,
	tecladoLeiauteId integer,
	codigoTecla integer,
	keyCode integer,
	operacao integer,
	complemento varchar(255)
);

create table mercadoriacodigo (
	id integer primary key,
	codigo varchar(255),
	mercadoriaId integer
);

create table mercadoriacomposicao (
	id integer primary key,
	mercadoriaPaiId integer,
	mercadoriaId integer
);

create table mercadoriacomposicaopreco (
	id integer primary key,
	mercadoriaComposicaoId integer,
	lojaId integer,
	tabelaPrecoId integer,
	qtde numeric(15,4),
	valor numeric(15,4)
);

create table mercadoria (
	id integer primary key,
	tipo integer,
	codigoIntegracao varchar(255),
	codigo varchar(255),
	descricao varchar(255),
	descricaoReduzida varchar(255),
	ativo boolean,
	unidadeMedidaId integer,
	origem integer,
	ncm varchar(255),
	extipi varchar(255),
	favorito boolean,
	imagem text,
	mercadoriaAssociadaId integer,
	destinadoConsumidorMaior boolean,
	peso numeric(15,4),
	margemPeso numeric(15,4),
	balanca boolean,
	fracionada boolean,
	maximoItemCupom numeric(15,4),
	multiplicacao integer,
	qtdeMaxMultiplicacao numeric(15,4),
	qtdeEmbalagem numeric(15,4),
	controlePesoSelf integer,
	tara numeric(15,4),
	taraMaxima numeric(15,4),
	secaoCodigo integer,
	grupoCodigo integer,
	subgrupoCodigo integer,
	eanGtinValido boolean,
	producao boolean
);

create table mercadoriapreco (
	id integer primary key,
	tabelaPrecoId integer,
	lojaId integer,
	mercadoriaId integer,
	precoVenda numeric(15,4),
	precoOferta numeric(15,4)
);

create table mercadoriasecaogruposubgrupo (
	id integer primary key,
	codigoSecao integer,
	codigoGrupo integer,
	codigoSubgrupo integer,
	descricao varchar(255),
	descricaoComposta varchar(255)
);

create table mercadoriatribicms (
	id integer primary key,
	grupoFiscalId integer,
	mercadoriaId integer,
	csosn integer,
	cstIcms integer,
	aliqIcms numeric(15,4),
	redBaseIcms numeric(15,4),
	cest varchar(255),
	aliqFCP numeric(15,4),
	codigoBeneficio varchar(255),
	motDesICMS integer,
	aliqIcmsOriginal numeric(15,4)
);

create table mercadoriatribpc (
	id integer primary key,
	grupoFiscalId integer,
	mercadoriaId integer,
	cstPis integer,
	aliqPisPerc numeric(15,4),
	aliqPisValor numeric(15,4),
	cstCofins integer,
	aliqCofinsPerc numeric(15,4),
	aliqCofinsValor numeric(15,4)
);

create table midiasistema (
	id integer primary key,
	nome varchar(255),
	midia text,
	tipo varchar(255),
	pdvId integer,
	lojaId integer,
	imagemReduzida boolean
);

create table pdv (
	id integer primary key,
	codigo integer,
	lojaId integer,
	ativo boolean,
	guidDispositivo varchar(255),
	tipo integer,
	pdvDispositivoTEF integer,
	dispositivoImpressao integer,
	checkidentconsfinvnd boolean,
	opcoesFinalizacaoVenda integer,
	satLocal boolean,
	nfLocal boolean,
	mobile boolean,
	vendaForaEstabelecimento boolean,
	comportamento integer,
	operadorFixoId integer
);

create table pdvdispositivo (
	id integer primary key,
	pdvId integer,
	tipo integer,
	descricao varchar(255),
	ativo boolean,
	porta varchar(255),
	velocidade integer,
	bitsDados integer,
	paridade integer,
	bitsParada integer,
	hostName varchar(255),
	portaRede integer,
	modelo integer,
	referenciaId integer
);

create table pdvfinalizadora (
	id integer primary key,
	pdvId integer,
	finalizadoraId integer
);

create table pdvtela (
	id integer primary key,
	pdvId integer,
	descricao varchar(255),
	tela text
);

create table planocrediario (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	dataInicio datetime,
	dataFim datetime,
	parcelasMin integer,
	parcelasMax integer,
	valorMin numeric(15,4),
	valorMax numeric(15,4),
	diasEntreParcelas integer,
	lojasId varchar(255),
	finalizadorasId varchar(255)
);

create table planocrediarioparcela (
	id integer primary key,
	planoCrediarioId integer,
	parcela integer,
	dias integer,
	percentual numeric(15,4)
);

create table promocao (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	tipo integer,
	inicio datetime,
	fim datetime,
	grupoGatilho integer,
	grupoDesconto integer,
	qtdeMin numeric(15,4),
	qtdeMax numeric(15,4),
	qtdeDesconto numeric(15,4),
	percentual numeric(15,4),
	valorDesconto numeric(15,4),
	valorUnitario numeric(15,4),
	promoPorFaixa boolean,
	exclusivoClienteCrm boolean,
	mensagemNotificacaoPdv text
);

create table promocaofaixavalor (
	id integer primary key,
	promocaoId integer,
	qtde numeric(15,4),
	qtdeMax numeric(15,4),
	percentual numeric(15,4),
	valorDesconto numeric(15,4),
	valorUnitario numeric(15,4)
);

create table promocaoloja (
	id integer primary key,
	promocaoId integer,
	lojaId integer
);

create table recebimento (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	tipo integer
);

create table sat (
	id integer primary key,
	descricao varchar(255),
	modelo integer,
	codigoAtivacao varchar(255),
	assinaturaAC varchar(255),
	cnpjSoftwareHouse varchar(255),
	versaoLeiaute numeric(15,4),
	hostName varchar(255),
	porta integer
);

create table servicotributacao (
	id integer primary key,
	lojaId integer,
	mercadoriaId integer,
	codigoServico varchar(255),
	aliqIss numeric(15,4)
);

create table setorimpressao (
	id integer primary key,
	codigo integer,
	descricao varchar(255),
	pdvDispositivoId integer
);

create table tabelapreco (
	id integer primary key,
	codigo integer,
	descricao varchar(255)
);

create table tecladoleiaute (
	id integer primary key,
	descricao varchar(255)
);

create table titulo (
	id integer primary key,
	numeroDocumento varchar(255),
	dataEmissao datetime,
	dataVencimento datetime,
	valor numeric(15,4),
	juro numeric(15,4),
	valorRecebido numeric(15,4),
	ultimoValorRecebido numeric(15,4)
);

create table tributoibpt (
	id integer primary key,
	uf integer,
	ncm varchar(255),
	extipi varchar(255),
	tipo integer,
	nacionalFederal numeric(15,4),
	importadosFederal numeric(15,4),
	estadual numeric(15,4),
	municipal numeric(15,4)
);

create table unidademedida (
	id integer primary key,
	descricao varchar(255),
	fracionada boolean,
	siglaFiscal varchar(255)
);

create table usuario (
	id integer primary key,
	codigo integer,
	nome varchar(255),
	login varchar(255),
	senha varchar(255),
	comissao numeric(15,4),
	ativo boolean,
	utilizapdv boolean,
	biometria blob,
	enterpriseId varchar(255),
	device boolean
);

create table usuariogrupo (
	id integer primary key,
	grupoUsuarioId integer,
	usuarioId integer
);

create table usuarioloja (
	id integer primary key,
	usuarioId integer,
	lojaId integer
);


-- Promotion groups, emptied with the promotions by PromocaoDao.deletaTodasPromocoes.
create table grupoPromocao (
	id integer primary key,
	codigo integer,
	descricao varchar(255)
);

create index mercadoria_codigo on mercadoria (codigo);
create index mercadoria_codigoIntegracao on mercadoria (codigoIntegracao);
create index mercadoriacodigo_codigo on mercadoriacodigo (codigo);
create index mercadoriapreco_mercadoriaId on mercadoriapreco (mercadoriaId);
create index mercadoriatribicms_mercadoriaId on mercadoriatribicms (mercadoriaId, grupoFiscalId);
create index mercadoriatribpc_mercadoriaId on mercadoriatribpc (mercadoriaId, grupoFiscalId);
create index mercadoriacomposicao_mercadoriaPaiId on mercadoriacomposicao (mercadoriaPaiId);
create index grupopromocaoitem_grupoPromocaoId on grupopromocaoitem (grupoPromocaoId);
create index tributoibpt_ncm on tributoibpt (ncm);
create index cliente_codigo on cliente (codigo);
create index cliente_cpfCnpj on cliente (cpfCnpj);
create index configs_config on configs (config);
