-- Seed of the Pdv Server stand-in: one store with one PDV, its printer, operators, payment
-- methods, merchandise and settings. Run on the catalogue schema (sql/pdvCad.sql) and the
-- server-only tables (../servidor.sql); enums as their codigo, dates in milliseconds, 0/1 flags.
-- The PDV row has no GUID: the first PDV that identifies itself as store 1, PDV 1 takes it.

insert into grupofiscal (id, codigo, descricao) values (1, 1, 'Simples Nacional');

insert into loja (id, codigo, sigla, nomeFantasia, razaoSocial, cnpj, ie, im, logradouro, numero, complemento, bairro,
	municipio, codigoMunicipio, uf, cep, telefone, grupoFiscalIcmsId, grupoFiscalPCId, regimeTributario, vendeMercadoriaIndustrializada)
values (1, 1, 'LJ1', 'Mercado Exemplo', 'Mercado Exemplo Ltda', '11222333000181', '110042490114', null, 'Rua das Flores', '100', null,
	'Centro', 'São Paulo', 3550308, 26, '01001000', '1133334444', 1, 1, 1, 0);

insert into tabelapreco (id, codigo, descricao) values (1, 1, 'Varejo');

insert into unidademedida (id, descricao, fracionada, siglaFiscal) values (1, 'Unidade', 0, 'UN');
insert into unidademedida (id, descricao, fracionada, siglaFiscal) values (2, 'Quilograma', 1, 'KG');

-- PDV 1 (tipo 1 PDV, comportamento 1 padrão, finalização 1 impressão, TEF 1 SiTef)
insert into pdv (id, codigo, lojaId, ativo, guidDispositivo, tipo, pdvDispositivoTEF, dispositivoImpressao, checkidentconsfinvnd,
	opcoesFinalizacaoVenda, satLocal, nfLocal, mobile, vendaForaEstabelecimento, comportamento, operadorFixoId)
values (1, 1, 1, 1, null, 1, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0);

-- devices: a generic ESC/POS printer (tipo 1, modelo 1) with no port, so the PDV prints to a file in its data
-- folder; the S@T (tipo 8) of the fiscal server on this machine; the computer's keyboard (tipo 4) with layout 1
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId)
values (1, 1, 1, 'Impressora do caixa', 1, null, 0, 0, 0, 0, null, 0, 1, 0);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId)
values (2, 1, 8, 'S@T do caixa', 1, null, 0, 0, 0, 0, 'localhost', 10111, 99, 1);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId)
values (3, 1, 4, 'Teclado', 1, null, 0, 0, 0, 0, null, 0, 1, 1);
-- the fingerprint reader (tipo 10) of the CIDBio stand-in: its finger is the file named by -Dcidbio.dedo
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId)
values (4, 1, 10, 'Leitor biométrico', 1, null, 0, 0, 0, 0, null, 0, 1, 0);
insert into sat (id, descricao, modelo, codigoAtivacao, assinaturaAC, cnpjSoftwareHouse, versaoLeiaute, hostName, porta)
values (1, 'S@T do caixa', 99, '12345678', 'SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT', '16716114000172', 0.08, 'localhost', 10111);

-- keyboard layout: digits, letters, space, point and comma are typed (operation 0); Enter 1, Esc 2,
-- Backspace 8, Delete clears (3 with "Limpa"), * multiplies (5); F1 function menu (9), F2 payment (21),
-- F3 cancel item (22), F4 cancel sale (23), F5 item discount (25), F6 total discount (26),
-- F7 identify customer (33), F8 search by description (35), F9 change quantity (32), F10 reprint (37),
-- F11 parking release (66)
insert into tecladoleiaute (id, descricao) values (1, 'Teclado padrão');
insert into mapeamentotecla (id, tecladoLeiauteId, codigoTecla, keyCode, operacao, complemento)
	with recursive tecla(codigo) as (select 32 union all select codigo + 1 from tecla where codigo < 105)
	select codigo, 1, codigo, codigo, 0, null from tecla
	where codigo in (32, 44, 46) or codigo between 48 and 57 or codigo between 65 and 90 or codigo between 96 and 105;
insert into mapeamentotecla (id, tecladoLeiauteId, codigoTecla, keyCode, operacao, complemento) values
	(10, 1, 10, 10, 1, null), (27, 1, 27, 27, 2, null), (8, 1, 8, 8, 8, null), (127, 1, 127, 127, 3, 'Limpa'), (106, 1, 106, 106, 5, null),
	(112, 1, 112, 112, 9, null), (113, 1, 113, 113, 21, null), (114, 1, 114, 114, 22, null), (115, 1, 115, 115, 23, null),
	(116, 1, 116, 116, 25, null), (117, 1, 117, 117, 26, null), (118, 1, 118, 118, 33, null), (119, 1, 119, 119, 35, null),
	(120, 1, 120, 120, 32, null), (121, 1, 121, 121, 37, null), (122, 1, 122, 122, 66, null);

insert into pdvtela (id, pdvId, descricao, tela) values (1, 1, 'Tela padrão', recurso('tela/telaPadrao.json'));

-- groups: the type is the operation the group stands for; operators sell, supervisors release
insert into grupousuario (id, descricao, limiteDesconto, tipo) values (1, 'Operadores de caixa', 5, 43);
insert into grupousuario (id, descricao, limiteDesconto, tipo) values (2, 'Supervisores', 100, 43);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (1, 1, 20);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (2, 1, 21);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (3, 1, 33);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (4, 1, 35);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao)
	select 100 + codigo, 2, codigo from (select 20 as codigo union select 21 union select 22 union select 23 union select 24 union select 25
		union select 26 union select 27 union select 28 union select 29 union select 30 union select 31 union select 32 union select 33
		union select 34 union select 35 union select 36 union select 37 union select 38 union select 39 union select 40 union select 41
		union select 42 union select 50 union select 51 union select 52 union select 53 union select 54 union select 55 union select 56
		union select 57 union select 58 union select 59 union select 60 union select 61 union select 62 union select 63 union select 64
		union select 65 union select 66 union select 70 union select 71);

-- users: the id is the code (the PDV passes either to the server)
insert into usuario (id, codigo, nome, login, senha, comissao, ativo, utilizapdv, biometria, enterpriseId, device)
values (1, 1, 'Ana Operadora', 'ana', '1234', 0, 1, 1, null, null, 0);
insert into usuario (id, codigo, nome, login, senha, comissao, ativo, utilizapdv, biometria, enterpriseId, device)
values (2, 2, 'Bruno Supervisor', 'bruno', '4321', 0, 1, 1, null, null, 0);
-- operator 1's finger: the reader stand-in's template (Base64 of the SHA-256) of stubs/src/main/resources/cidbio/dedo-operador1.txt
update usuario set biometria = cast('lOOaldluLCLLWddwZ+I1/Q1jfPRRzGa4PnBlSko8ZWw=' as blob) where id = 1;
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (1, 1, 1);
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (2, 2, 2);
insert into usuarioloja (id, usuarioId, lojaId) values (1, 1, 1);
insert into usuarioloja (id, usuarioId, lojaId) values (2, 2, 1);

-- payment methods: 1 dinheiro (change in itself), 2 crédito and 3 débito through TEF, 4 contra-vale (kept by the server), 7 cheque (change as a new contra-vale); no purchase slip (finalizadoraComprovante null)
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante)
values (1, 1, 1, 1, 'Dinheiro', null, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1000, 2000, 0, 1, 1, 1, 0, 1, null);
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante, configServicoId)
values (2, 2, 2, 2, 'Cartão de crédito', 5, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 2, 1, 1, null, 1);
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante, configServicoId)
values (3, 3, 3, 3, 'Cartão de débito', 1, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 2, 1, 1, null, 1);
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante)
values (4, 4, 4, 12, 'Contra-vale', null, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, null);
insert into finalizadora (id, codigo, codigoIntegracao, tipo, descricao, tipoTEF, valorMinimo, finalizadoraTrocoId, solicitaLiberacaoTroco,
	valorMaximoTrocoSemLiberacao, bloqueiaEmCupomDesconto, liberadaEmOperacoesVenda, liberadaEmOperacoesRec, descontoPermitidoSemLiberacao,
	modoSangria, valorAvisoSangria, valorBloqueioSangria, sangriaDetalhada, abreGaveta, permiteTroca, viasComprovante, utilizaTEF,
	sugereValor, finalizadoraComprovante)
values (5, 7, 7, 4, 'Cheque', null, 0, 4, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 1, null);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (1, 1, 1);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (2, 1, 2);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (3, 1, 3);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (4, 1, 4);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (5, 1, 5);

-- PDV 2: a self checkout (tipo 2) with the devices and payments of PDV 1 and its own layout
insert into pdv (id, codigo, lojaId, ativo, guidDispositivo, tipo, pdvDispositivoTEF, dispositivoImpressao, checkidentconsfinvnd,
	opcoesFinalizacaoVenda, satLocal, nfLocal, mobile, vendaForaEstabelecimento, comportamento, operadorFixoId)
values (2, 2, 1, 1, null, 2, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId)
	select id + 10, 2, tipo, descricao, ativo, porta, velocidade, bitsDados, paridade, bitsParada, hostName, portaRede, modelo, referenciaId from pdvdispositivo where pdvId = 1;
insert into pdvfinalizadora (id, pdvId, finalizadoraId) select id + 10, 2, finalizadoraId from pdvfinalizadora where pdvId = 1;
insert into pdvtela (id, pdvId, descricao, tela) values (2, 2, 'Tela self checkout', recurso('tela/telaSelf.json'));

-- TEF: SiTef (tipo 11) on this machine
insert into configservico (id, tipoServico, ativo, lojaId, jsonConfigs, ordenacao, classeConfig)
values (1, 11, 1, 1, '{"principal":true,"hostName":"localhost","portaSitef":4096,"codigoEmpresa":"00000000","tipoConexao":"LOCAL"}', 1, null);

-- merchandise: code, barcode (mercadoriacodigo) and price in table 1
insert into mercadoria (id, tipo, codigoIntegracao, codigo, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, extipi,
	favorito, mercadoriaAssociadaId, destinadoConsumidorMaior, peso, margemPeso, balanca, fracionada, maximoItemCupom, multiplicacao,
	qtdeMaxMultiplicacao, qtdeEmbalagem, controlePesoSelf, tara, taraMaxima, secaoCodigo, grupoCodigo, subgrupoCodigo, eanGtinValido, producao)
values (1, 1, '1', '1', 'Arroz branco tipo 1 5kg', 'ARROZ BRANCO 5KG', 1, 1, 0, '10063021', null, 1, 0, 0, 5, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0);
insert into mercadoria (id, tipo, codigoIntegracao, codigo, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, extipi,
	favorito, mercadoriaAssociadaId, destinadoConsumidorMaior, peso, margemPeso, balanca, fracionada, maximoItemCupom, multiplicacao,
	qtdeMaxMultiplicacao, qtdeEmbalagem, controlePesoSelf, tara, taraMaxima, secaoCodigo, grupoCodigo, subgrupoCodigo, eanGtinValido, producao)
values (2, 1, '2', '2', 'Feijão carioca 1kg', 'FEIJAO CARIOCA 1KG', 1, 1, 0, '07133399', null, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0);
insert into mercadoria (id, tipo, codigoIntegracao, codigo, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, extipi,
	favorito, mercadoriaAssociadaId, destinadoConsumidorMaior, peso, margemPeso, balanca, fracionada, maximoItemCupom, multiplicacao,
	qtdeMaxMultiplicacao, qtdeEmbalagem, controlePesoSelf, tara, taraMaxima, secaoCodigo, grupoCodigo, subgrupoCodigo, eanGtinValido, producao)
values (3, 1, '3', '3', 'Café torrado e moído 500g', 'CAFE TORRADO 500G', 1, 1, 0, '09012100', null, 1, 0, 0, 0.5, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0);
insert into mercadoria (id, tipo, codigoIntegracao, codigo, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, extipi,
	favorito, mercadoriaAssociadaId, destinadoConsumidorMaior, peso, margemPeso, balanca, fracionada, maximoItemCupom, multiplicacao,
	qtdeMaxMultiplicacao, qtdeEmbalagem, controlePesoSelf, tara, taraMaxima, secaoCodigo, grupoCodigo, subgrupoCodigo, eanGtinValido, producao)
values (4, 1, '4', '4', 'Banana prata kg', 'BANANA PRATA KG', 1, 2, 0, '08039000', null, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0);
insert into mercadoriacodigo (id, codigo, mercadoriaId) values (1, '7891234567895', 1);
insert into mercadoriacodigo (id, codigo, mercadoriaId) values (2, '7890000000017', 2);
insert into mercadoriacodigo (id, codigo, mercadoriaId) values (3, '7896543210982', 3);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (1, 1, 1, 1, 24.90, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (2, 1, 1, 2, 8.49, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (3, 1, 1, 3, 17.90, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (4, 1, 1, 4, 6.99, 0);
-- Simples Nacional: CSOSN 102, PIS/COFINS 49 without rates
insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, csosn, cstIcms, aliqIcms, redBaseIcms, cest, aliqFCP, codigoBeneficio, motDesICMS, aliqIcmsOriginal)
	select id, 1, id, 102, null, 0, 0, null, 0, null, null, 0 from mercadoria;
insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, aliqPisValor, cstCofins, aliqCofinsPerc, aliqCofinsValor)
	select id, 1, id, 49, 0, 0, 49, 0, 0 from mercadoria;

-- settings of the store (configs: lojaId, no pdvId)
insert into configs (id, lojaId, pdvId, config, valor) values (1, 1, null, 'GER_MSG_RODAPE_CUPOM', 'Obrigado pela preferência, volte sempre!');
insert into configs (id, lojaId, pdvId, config, valor) values (2, 1, null, 'IMP_QTDE_COLUNAS_IMPRESSAO', '48');

-- a contra-vale of 15,00 for a customer and an open order (comanda 501), kept by the server only
insert into contravale (id, codigo, finalizadoraValorId, cpfCnpj, valor, dataHoraCriacao, dataExpiracao, vendaIdUtilizacao)
values (1, 2001001000017, 0, '52998224725', 15.00, 1735700400000, 4102455600000, null);
insert into pedido (id, dataHora, cpfCnpj, nomeCliente, situacao, codigoAuxiliar, referenciaId, operadorId, desconto, acrescimo, tabelaPrecoId)
values (1, 1735700400000, '52998224725', 'Carlos Cliente', 1, 501, 0, 1, 0, 0, 1);
insert into pedidoitem (id, pedidoId, mercadoriaId, codigoInformado, descricaoMercadoria, qtde, valorTotal, desconto, acrescimo, cancelado, codigoIntegracao, vendedorId)
values (1, 1, 2, '2', 'FEIJAO CARIOCA 1KG', 2, 16.98, 0, 0, 0, 2, 0);
insert into pedidoloja (id, pedidoId, lojaId) values (1, 1, 1);

-- Open titles of customer Carlos (CPF 52998224725), for "Outras operações" / title receipts; dates in milliseconds.
insert into tituloaberto (id, cpfCnpj, codigoCliente, nomeCliente, numeroDocumento, dataEmissao, dataVencimento, valor, juro, valorRecebido)
	values (1, '52998224725', '1001', 'Carlos Cliente', 'NF 1200/1', 1764547200000, 1767225600000, 150.00, 0, 0);
insert into tituloaberto (id, cpfCnpj, codigoCliente, nomeCliente, numeroDocumento, dataEmissao, dataVencimento, valor, juro, valorRecebido)
	values (2, '52998224725', '1001', 'Carlos Cliente', 'NF 1200/2', 1764547200000, 1769904000000, 150.00, 0, 40.00);

-- Customers of the outside services' stand-in, by CPF; the purchase slip of a payment looks them up here.
insert into cliente (id, codigo, nomeFantasia, cpfCnpj, nroCartao, dependente1, dependente2, dependente3, logradouro, numero, complemento,
	bairro, municipio, telefone, tabelaPrecoId) values
	(1, '1001', 'Carlos Cliente', '52998224725', null, null, null, null, 'Rua das Palmeiras', '45', null, 'Centro', 'Sao Paulo', '11987654321', 0),
	(2, '1002', 'Maria Souza', '11144477735', null, null, null, null, 'Avenida Brasil', '1200', 'Apto 12', 'Jardim America', 'Sao Paulo', null, 0),
	(3, '1003', 'José Bloqueado', '39053344705', null, null, null, null, 'Rua XV de Novembro', '8', null, 'Vila Nova', 'Sao Paulo', '11912345678', 0);

-- Category menu of the sale screen: a plain category (Mercearia, opening its merchandise), a combo (Combo lanche:
-- X-Burguer and a soda at their prices) and a category with an element (Monte seu lanche: one or more sandwiches
-- and extras, each priced by elementopreco), whose elements print on the kitchen sector (the PDV's printer).
-- Elemento tipo: 1 group, 2 item, 3 extra (complemento).
insert into mercadoria (id, tipo, codigoIntegracao, codigo, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, extipi,
	favorito, mercadoriaAssociadaId, destinadoConsumidorMaior, peso, margemPeso, balanca, fracionada, maximoItemCupom, multiplicacao,
	qtdeMaxMultiplicacao, qtdeEmbalagem, controlePesoSelf, tara, taraMaxima, secaoCodigo, grupoCodigo, subgrupoCodigo, eanGtinValido, producao)
values (31, 1, '31', '31', 'Sanduíche X-Burguer', 'X-BURGUER', 1, 1, 0, '16025000', null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0),
	(32, 1, '32', '32', 'Sanduíche X-Salada', 'X-SALADA', 1, 1, 0, '16025000', null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0),
	(33, 1, '33', '33', 'Refrigerante lata 350ml', 'REFRIGERANTE LATA', 1, 1, 0, '22021000', null, 0, 0, 0, 0.35, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta)
values (31, 1, 1, 31, 18.90, 0), (32, 1, 1, 32, 21.90, 0), (33, 1, 1, 33, 6.00, 0);
insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, csosn, cstIcms, aliqIcms, redBaseIcms, cest, aliqFCP, codigoBeneficio, motDesICMS, aliqIcmsOriginal)
values (31, 1, 31, 102, null, 0, 0, null, 0, null, null, 0), (32, 1, 32, 102, null, 0, 0, null, 0, null, null, 0),
	(33, 1, 33, 102, null, 0, 0, null, 0, null, null, 0);
insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, aliqPisValor, cstCofins, aliqCofinsPerc, aliqCofinsValor)
values (31, 1, 31, 49, 0, 0, 49, 0, 0), (32, 1, 32, 49, 0, 0, 49, 0, 0), (33, 1, 33, 49, 0, 0, 49, 0, 0);
insert into setorimpressao (id, codigo, descricao, pdvDispositivoId) values (1, 1, 'Cozinha', 1);
insert into elemento (id, descricao, tipo, mercadoriaId, filhosId, setorImpressaoId)
values (1, 'Monte seu lanche', 1, null, '2,3,4,5', 1), (2, 'X-Burguer', 2, 31, null, 1), (3, 'X-Salada', 2, 32, null, 1),
	(4, 'Queijo extra', 3, null, null, 1), (5, 'Bacon extra', 3, null, null, 1);
insert into elementopreco (id, elementoId, lojaId, valor) values (1, 2, 1, 18.90), (2, 3, 1, 21.90), (3, 4, 1, 2.50), (4, 5, 1, 3.50);
insert into categoriamercadoria (id, descricao, paiId, lojasId, pdvsId, combo, mercadoriaId, elementoId)
values (1, 'Mercearia', null, null, null, 0, null, null), (2, 'Arroz 5kg', 1, null, null, 0, 1, null),
	(3, 'Feijão 1kg', 1, null, null, 0, 2, null), (4, 'Café 500g', 1, null, null, 0, 3, null),
	(5, 'Combo lanche', null, null, null, 1, null, null), (6, 'X-Burguer', 5, null, null, 0, 31, null),
	(7, 'Refrigerante', 5, null, null, 0, 33, null), (8, 'Monte seu lanche', null, null, null, 0, null, 1);
