-- Carga de tabelas dos testes (BancoTeste): a loja 1 com o PDV 1, seus dispositivos (impressora, gaveta, S@T) e finalizadoras,
-- duas tabelas de preço, três mercadorias com sua tributação e dois usuários com seus grupos.
insert into grupofiscal (id, codigo, descricao) values (1, 1, 'Padrão');
insert into loja (id, codigo, sigla, nomeFantasia, cnpj, uf, grupoFiscalIcmsId, grupoFiscalPCId)
	values (1, 1, 'CENTRO', 'Loja Centro', '12345678000195', 26, 1, 1);
insert into pdv (id, codigo, lojaId, ativo, tipo, opcoesFinalizacaoVenda) values (1, 1, 1, 1, 1, 1);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo) values (1, 1, 1, 'Impressora', 1);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo) values (2, 1, 2, 'Gaveta', 0);
-- o S@T do servidor fiscal desta máquina, na porta que o teste lhe der
insert into sat (id, descricao, codigoAtivacao, assinaturaAC, cnpjSoftwareHouse, versaoLeiaute) values (1, 'S@T', '12345678', 'ASSINATURA', '11111111000111', 0.08);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo, hostName, referenciaId) values (3, 1, 8, 'S@T', 1, 'localhost', 1);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda, abreGaveta, finalizadoraTrocoId) values (1, 1, 1, 'Dinheiro', 1, 1, 1);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda, utilizaTEF) values (2, 3, 2, 'Cartão de crédito', 1, 0);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda) values (3, 2, 12, 'Contra-vale', 0);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda, finalizadoraTrocoId) values (4, 7, 4, 'Cheque', 1, 3);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (1, 1, 2);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (2, 1, 1);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (3, 1, 4);
insert into tabelapreco (id, codigo, descricao) values (1, 1, 'Varejo');
insert into tabelapreco (id, codigo, descricao) values (2, 2, 'Atacado');
insert into unidademedida (id, descricao, fracionada, siglaFiscal) values (1, 'Unidade', 0, 'UN');
insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm)
	values (1, 1, '7891000100103', '1001', 'Arroz tipo 1 5kg', 'ARROZ 5KG', 1, 1, 0, '10063021');
insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm)
	values (2, 1, '2002', '2002', 'Feijão carioca 1kg', 'FEIJAO 1KG', 1, 1, 0, '07133319');
insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, cstIcms, aliqIcms) values (1, 1, 1, 0, 18);
insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, cstIcms, aliqIcms) values (2, 1, 2, 40, 0);
insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, cstCofins, aliqCofinsPerc) values (1, 1, 1, 1, 1.65, 1, 7.6);
insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, cstCofins, aliqCofinsPerc) values (2, 1, 2, 6, 0, 6, 0);
insert into mercadoriacodigo (id, codigo, mercadoriaId) values (1, '17891000100100', 1);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (1, 1, 1, 1, 25.9, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (2, 2, 1, 1, 24.5, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (3, 1, 1, 2, 8.99, 7.49);
-- uma mercadoria de balança, vendida por quilo
insert into unidademedida (id, descricao, fracionada, siglaFiscal) values (2, 'Quilo', 1, 'KG');
insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId, origem, ncm, balanca, fracionada)
	values (3, 1, '3003', '3003', 'Banana prata kg', 'BANANA KG', 1, 2, 0, '08039000', 1, 1);
insert into mercadoriatribicms (id, grupoFiscalId, mercadoriaId, cstIcms, aliqIcms) values (3, 1, 3, 40, 0);
insert into mercadoriatribpc (id, grupoFiscalId, mercadoriaId, cstPis, aliqPisPerc, cstCofins, aliqCofinsPerc) values (3, 1, 3, 6, 0, 6, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (4, 1, 1, 3, 6.99, 0);
insert into usuario (id, codigo, nome, login, ativo, utilizapdv) values (1, 1, 'Operador', 'operador', 1, 1);
insert into usuario (id, codigo, nome, login, ativo, utilizapdv) values (2, 2, 'Supervisor', 'supervisor', 1, 1);
insert into grupousuario (id, descricao, tipo) values (1, 'Operadores', 43);
insert into grupousuario (id, descricao, tipo, limiteDesconto) values (2, 'Supervisores', 26, 10);
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (1, 1, 1);
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (2, 2, 2);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (1, 2, 23);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (2, 2, 25);
-- o supervisor também cancela item, acresce no total, acerta valor e quantidade e libera os valores máximos
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (3, 2, 22);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (4, 2, 29);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (5, 2, 31);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (6, 2, 32);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (7, 2, 59);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (8, 2, 60);
-- e recupera e reimprime cupom, troca a tabela de preço e o vendedor da venda
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (9, 2, 36);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (10, 2, 37);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (11, 2, 40);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (12, 2, 42);
-- a categoria do menu com o elemento Prato feito: o feijão (item, 9,00) e o ovo (complemento, 2,50)
insert into elemento (id, descricao, tipo, filhosId) values (1, 'Prato feito', 1, '2,3');
insert into elemento (id, descricao, tipo, mercadoriaId) values (2, 'Feijão', 2, 2);
insert into elemento (id, descricao, tipo) values (3, 'Ovo', 3);
insert into elementopreco (id, elementoId, lojaId, valor) values (1, 2, 1, 9), (2, 3, 1, 2.5);
insert into categoriamercadoria (id, descricao, combo, elementoId) values (1, 'Prato feito', 0, 1);
