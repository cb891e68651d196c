-- Settings of the outside services for store 1, all pointing at the stand-in on this machine
-- (daldanor.stubs.servicos.ServicosExternos: HTTP on port 10120, SMTP 10125, RETAG socket 10126,
-- RETAG folders and PetCamp database under servicos-dados/ of the folder it runs in). Every row is
-- seeded inactive; the block at the end switches on the chosen ones: one CRM at a time.

-- CRMs (all use the PDV's own connection: utilizaServicoPdv). MarKa has none: the PDV's CRM factory does not build it.
insert into configservico (id, tipoServico, ativo, lojaId, jsonConfigs, ordenacao, classeConfig) values
	(110, 3, 0, 1, '{"hostName":"http://localhost:10120/cresce","usuario":"pdv","senha":"cresce","utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true,"tabelaPrecoId":1}', 20, null),
	(112, 5, 0, 1, '{"hostName":"http://localhost:10120/propz","usuario":"pdv","senha":"propz","codigoEmpresa":"mercadoexemplo","utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true,"tabelaPrecoId":1}', 20, null),
	(113, 12, 0, 1, '{"hostName":"http://localhost:10120/mercafacil","usuario":"mf-loja1","versaoMercafacil":2,"utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true,"tabelaPrecoId":1}', 20, null),
	(114, 15, 0, 1, '{"hostName":"localhost:10120/intellisys","portaWebService":0,"servidorRetag":"localhost","portaRetag":10126,"utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true}', 20, null),
	(115, 17, 0, 1, '{"hostName":"http://localhost:10120/aberto","usuario":"pdv","senha":"aberto","cnpjLoja":"11222333000181","utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true}', 20, null),
	(116, 22, 0, 1, '{"hostName":"http://localhost:10120/vortice","usuario":"pdv","senha":"vortice","utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true,"tabelaPrecoId":1,"fidelizaValeGas":true,"cupomDesconto":"CUPOM_UNICO","crmTipoUtilizacaoCupomDesconto":"CUPOM_POR_CLIENTE","valorMinResgateCashBack":10,"percRegateCashBack":100,"utilizaCashbackParcial":true,"utilizaSenhaCashback":true}', 20, null),
	(117, 29, 0, 1, '{"hostName":"http://localhost:10120/bnex/venda","hostNameConsultaCliente":"http://localhost:10120/bnex/cliente","hostNamePreCadastro":"http://localhost:10120/bnex/precadastro","tokenPreCadastro":"bnex-token","codigoEmpresa":"EMP01","idClassificacao":1,"utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true,"tabelaPrecoId":1}', 20, null),
	(118, 32, 0, 1, '{"hostName":"jdbc:sqlite:servicos-dados/petcamp.db","usuario":"pdv","senha":"petcamp","cupomDesconto":"MULTIPLOS_CUPOMS","consultaCupomDescontoSemCpfInformado":true,"utilizaServicoPdv":true,"utilizaServicoConsulta":true,"utilizaServicoConsultaOferta":true,"utilizaServicoVendaEstorno":true}', 20, null);

-- RETAG (its folders, as the Pdv Server's RetagService reaches it), Volte Sempre, Cupom Verde, Super C,
-- the Bluesoft ERP plugin (checks the "Convênio" payment), the remote workflow "clube" and the parking gate
insert into configservico (id, tipoServico, ativo, lojaId, jsonConfigs, ordenacao, classeConfig) values
	(101, 1, 0, 1, '{"socket":false,"dirPdvRetag":"servicos-dados/retag/entrada","dirRetagPdv":"servicos-dados/retag/saida","servidor":"localhost","porta":10126}', 10, null),
	(102, 25, 0, 1, '{"hostAmbiente":"http://localhost:10120/voltesempre","tokeAcesso":"vs-token","loja":"Mercado Exemplo"}', 10, null),
	(103, 16, 0, 1, '{"hostAmbiente":"http://localhost:10120/cupomverde","tokeAcesso":"cv-token","retornaMsgCupom":true,"cupomSempreVerde":true}', 10, null),
	(104, 18, 0, 1, '{"hostName":"http://localhost:10120/superc","chaveAPI":"sc-api","hostNameToken":"http://localhost:10120/superc/token","chaveToken":"sc-chave","empresaConsulta":"MERCADO","userName":"loja1","password":"sc123"}', 10, null),
	(105, 23, 0, 1, '{"hostName":"http://localhost:10120/bluesoft","clientId":"pdv-loja1","clientSecret":"bs-segredo","finalizadorasConvenio":"6","palavraChave":"MERCADO"}', 10, 'daldanor.integracao.plugin.config.ConfigServicoApiBluesoft'),
	(106, 2, 0, 1, '{"descricao":"Clube de vantagens","urlBase":"http://localhost:10120/workflow","alias":"clube","token":"wf-token"}', 10, null),
	(107, 13, 0, 1, '{"hostName":"localhost","porta":10127,"valorMinimo":50.0}', 10, null);

-- payments the RETAG and Bluesoft authorize: 5 "Crediário" (RETAG, customer's password; prints a purchase slip with the
-- customer of the catalogue) and 6 "Convênio", both identifying the customer by CPF
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante, moduloAutorizador, utilizaSenhaCliAutorizador, liberaClienteBloqueado, exibeSaldoEmTela, imprimeSaldo)
values (101, 5, 5, 6, 'Crediário', null, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 2, 1, 1, 0, 1, 1),
	(102, 6, 6, 11, 'Convênio', null, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, null, 0, 0, 0, 0);
insert into finalizadoradoc (id, finalizadoraId, tipo, descricao, identificadorCliente, tamanho, obrigatorio, imprimeCupom) values
	(101, 101, 3, 'CPF do cliente', 1, 11, 1, 1),
	(102, 102, 3, 'CPF do conveniado', 1, 11, 1, 1);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (101, 1, 101), (102, 1, 102);

-- e-mail of the receipt through the SMTP stand-in
insert into configs (id, lojaId, pdvId, config, valor) values
	(101, 1, null, 'EMAIL_ENDERECOSMTP', 'localhost'),
	(102, 1, null, 'EMAIL_PORTASSH', '10125'),
	(103, 1, null, 'EMAIL_USUARIOSMTP', 'pdv@mercadoexemplo.com.br'),
	(104, 1, null, 'EMAIL_SENHASMTP', 'smtp123'),
	(105, 1, null, 'EMAIL_MODO_SEGURANCA', '0');

-- Services switched on. The CRM: 110 Cresce Vendas, 112 Propz, 113 MercaFacil, 114 Intellisys,
-- 115 Aberto, 116 Vortice, 117 Bnex, 118 PetCamp (only one at a time). Others: 101 RETAG, 102 Volte Sempre,
-- 103 Cupom Verde, 104 Super C, 105 Bluesoft, 106 workflow "clube" (refuses cash above R$ 500 and needs the
-- stand-in for every payment), 107 parking gate.
update configservico set ativo = 1 where id in (116, 101, 102, 105, 107);
