// Loads the schema and the seed data into a fresh database, through the REST API with the master
// key. Two things the API doesn't set are set in SQL: the objectId of the university that the app
// expects, and the creation date of the expired promocode.
const fs = require('fs');
const path = require('path');
const pgp = require('pg-promise')();
const config = require('./config');

const headers = {
  'X-Parse-Application-Id': config.appId,
  'X-Parse-Master-Key': config.masterKey,
};

async function api(method, route, body, contentType = 'application/json') {
  const res = await fetch(config.serverURL + route, {
    method,
    headers: { ...headers, 'Content-Type': contentType },
    body: contentType === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${JSON.stringify(json)}`);
  return json;
}

const pointer = (className) => ({ type: 'Pointer', targetClass: className });
const to = (className, objectId) => ({ __type: 'Pointer', className, objectId });

const SCHEMA = {
  Jurisdiction: { name: { type: 'String' }, weight: { type: 'Number' } },
  University: { name: { type: 'String' } },
  File: { name: { type: 'String' }, jurisdiction: pointer('Jurisdiction'), file: { type: 'File' } },
  Promocode: { code: { type: 'String' }, university: pointer('University'), expireDays: { type: 'Number' } },
  Redeem: { promocode: pointer('Promocode'), user: pointer('_User') },
  Favorite: { user: pointer('_User'), file: pointer('File') },
  Share: { user: pointer('_User'), file: pointer('File') },
};

// Listed by weight, which is not the order of the names.
const JURISDICTIONS = [
  { name: 'Trabalhista', weight: 1, files: { 'Reclamação Trabalhista': 'reclamacao-trabalhista.doc', 'Recurso Ordinário': 'recurso-ordinario.doc' } },
  { name: 'Cível', weight: 2, files: { 'Ação de Despejo': 'acao-de-despejo.doc', 'Ação de Cobrança': 'acao-de-cobranca.doc' } },
  { name: 'Criminal', weight: 3, files: { 'Habeas Corpus': 'habeas-corpus.doc' } },
];

const UNIVERSITY_ID = 'gBCGOYsluJ';

async function main() {
  for (const [className, fields] of Object.entries(SCHEMA)) {
    await api('POST', `/schemas/${className}`, { className, fields });
  }
  await api('PUT', '/schemas/_User', {
    className: '_User',
    fields: { name: { type: 'String' }, promocode: pointer('Promocode') },
  });

  for (const j of JURISDICTIONS) {
    const { objectId } = await api('POST', '/classes/Jurisdiction', { name: j.name, weight: j.weight });
    for (const [name, doc] of Object.entries(j.files)) {
      const data = fs.readFileSync(path.join(__dirname, 'seed', doc));
      const file = await api('POST', `/files/${doc}`, data, 'application/msword');
      await api('POST', '/classes/File', {
        name,
        jurisdiction: to('Jurisdiction', objectId),
        file: { __type: 'File', name: file.name },
      });
    }
  }

  const db = pgp(config.databaseURI);
  const university = await api('POST', '/classes/University', { name: 'Universidade do App' });
  await db.none('UPDATE "University" SET "objectId" = $1 WHERE "objectId" = $2', [UNIVERSITY_ID, university.objectId]);
  const other = await api('POST', '/classes/University', { name: 'Outra Universidade' });

  const promocode = (code, universityId, expireDays) =>
    api('POST', '/classes/Promocode', { code, university: to('University', universityId), expireDays });
  await promocode('VALIDO2026', UNIVERSITY_ID, 365);
  await promocode('SEMPRE0000', UNIVERSITY_ID, 0);
  await promocode('OUTRAUNI01', other.objectId, 365);
  const expired = await promocode('EXPIRADO01', UNIVERSITY_ID, 30);
  await db.none('UPDATE "Promocode" SET "createdAt" = now() - $1::interval WHERE "objectId" = $2', ['400 days', expired.objectId]);
  await pgp.end();
  console.log('Seed loaded');
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
